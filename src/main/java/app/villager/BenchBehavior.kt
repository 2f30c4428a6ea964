/*
 * Moves a cat actor around bench node 34 of the route graph by queuing commands in setupTasks. If
 * music_play is active, the cat walks to a seat spot and runs MusicListenBehavior. Otherwise
 * direction 1 means arriving: the cat may join a seated grandpa or grandma through
 * InteractionBehavior, or it shuffles along in random steps. Direction 2 means leaving: the cat
 * steps until it passes the bench, and then the bench state is reset. humansSeated is cleared in
 * onStart and filled through the callback passed with InteractionBehavior, so each human is
 * offered at most once per run.
 */
package app.villager

import action.ClearIdle
import action.EndAction
import action.MoveAction
import action.PlayAnimationAction
import action.RunScriptAction
import action.SetEnabledAction
import action.SetOffsetAction
import action.WaitTask
import app.farm.Human
import body.BodySpec
import chance.RandomPicker
import geom.Vector2
import actor.CatActor
import util.DirectionUtil

class BenchBehavior(actor: CatActor) : VillagerBehavior(actor) {

    init {
        disappearOnFinish = false
    }

    companion object {

    }

    /**
     * pickHumanToSit excludes these humans, and handleArrival halves the chance of sitting once
     * this list is not empty.
     */
    private val humansSeated = ArrayList<Human>()

    /**
     * Queued when leaving is done: it enables the actor, moves it to offset (100, 50) from node
     * 34, anchors it to 0, disables it again and clears idle.
     */
    private fun resetBenchState() {
        addCmdOfClass(SetMoving::class, false)
        addCmdOfClass(SetEnabledAction::class, true)
        addCmdOfClass(SetOffsetAction::class, 100, 50)
        addCmdOfClass(MoveAction::class, 34, MoveAction.MoveType.MOVE_OFFSET)
        addCmdOfClass(SetAnchor::class, 0)
        addCmdOfClass(SetEnabledAction::class, false)
        addCmdOfClass(ClearIdle::class)
    }

    private fun sitOnBench() {
        // Facing direction 2, the seat spot is 180 left of the bench x; facing any other way, it
        // is 100 right. For example, with the bench at x 500, facing 1 at x 650, the cat walks
        // back to 600, but at x 560 it sits where it is.
        val offset = if (actor.getDirection() == 2) -180f else 100f
        if (actor.getDirection() == 2 && actor.worldX < getBenchPosition().coords()[0] + offset
            || actor.getDirection() == 1 && actor.worldX > getBenchPosition().coords()[0] + offset
        ) {
            addCmdOfClass(SetMoving::class, false)
            addCmdOfClass(SetOffsetAction::class, offset, 50f)
            addCmdOfClass(MoveAction::class, 34, MoveAction.MoveType.MOVE_OFFSET)
        }
        addCmdOfClass(PlayAnimationAction::class, "idle/seat_start", true)
        addCmdOfClass(RunScriptAction::class, MusicListenBehavior(spineActor))
    }

    private fun sitWithHuman(human: Human) {
        // Only valid while arriving; check throws IllegalStateException for any other direction.
        check(actor.getDirection() == 1)
        // The target is the human's spot: bench x plus the human's body value plus 18, the same
        // value getHumanSpotX compares against.
        addCmdOfClass(SetOffsetAction::class, getHumanWidth(human), 50)
        addCmdOfClass(MoveAction::class, 34, MoveAction.MoveType.MOVE_OFFSET_EXACT)
        addCmdOfClass(ClearIdle::class)
        addCmdOfClass(PlayAnimationAction::class, "idle/lie_down", false)
        // Whole seconds from nextInt(0, 5), scaled to milliseconds.
        val wait = (randomSource.nextInt(0, 5) * 1000L).toInt()
        addCmdOfClass(WaitTask::class, wait)
        // The human is recorded through the addSeatedHuman callback handed to RunScriptAction, not
        // directly here.
        addCmdOfClass(RunScriptAction::class, InteractionBehavior(spineActor, human), { addSeatedHuman(human) })
    }

    private fun addSeatedHuman(human: Human): Boolean {
        return humansSeated.add(human)
    }

    private fun idleOnBench() {
        // About one idle round in five plays shake-off or peeing, weighted 1 to 0.5, and skips the
        // wait and getting-up steps.
        val falling = randomSource.nextFloat() < 0.2f
        val picker = if (falling) {
            RandomPicker(
                1f to PlayAnimationAction("idle/shakes_off", true),
                0.5f to PlayAnimationAction("idle/peeing", true)
            )
        } else {
            // Each candidate carries its weight; lie_down's 8 out of a total of 12 makes it the
            // usual pick.
            RandomPicker(
                1f to Idle(),
                1f to SetPose(randomSource.nextInt(1, 2)),
                2f to PlayAnimationAction("idle/seat_start"),
                8f to PlayAnimationAction("idle/lie_down"),
            )
        }
        setAction(picker.pick())
        if (!falling) {
            // Rests between 2 and 10 seconds before getting up.
            val wait = (randomSource.nextDouble(2.0, 10.0) * 1000L).toInt()
            addCmdOfClass(WaitTask::class, wait)
            addCmdOfClass(PlayAnimationAction::class, "idle/getting_up")
        }
    }

    /**
     * The step is relative to the current position, so adding the current offset from the bench
     * turns it into an offset from node 34. For example, an offset of 30 and a step of 120 give a
     * target offset of 150, truncated to Int.
     */
    private fun moveAlong(distance: Int) {
        addCmdOfClass(SetMoving::class, false)
        addCmdOfClass(
            SetOffsetAction::class,
            (distance + getOffsetFromBench()).toInt(),
            50
        )
        addCmdOfClass(MoveAction::class, 34, MoveAction.MoveType.MOVE_OFFSET)
        idleOnBench()
    }

    /**
     * Positive when the actor is right of the bench node's x.
     */
    private fun getOffsetFromBench(): Float {
        return actor.worldX - getBenchPosition().coords()[0]
    }

    private fun getBenchPosition(): Vector2 {
        return routeGraph.find(34).position()
    }

    private fun getHumanWidth(human: Human): Int {
        // The BodySpec value for the human plus an 18-unit margin, truncated to Int.
        return (BodySpec.DEFAULT.get().getValue(human) + 18).toInt()
    }

    private fun getHumanSpotX(human: Human): Float {
        return getBenchPosition().coords()[0] + getHumanWidth(human)
    }

    /**
     * Each human is offered with equal weight only if its bench event is active, the cat is still
     * right of that human's spot, and the cat has not sat with that human yet. The result is null
     * when neither human qualifies.
     */
    private fun pickHumanToSit(): Human? {
        check(actor.getDirection() == 1)
        val list = ArrayList<Pair<Float, Human>>()
        if (eventDispatcher.has("grandpa_bench") && actor.worldX > getHumanSpotX(Human.GRANDPA) && !humansSeated.contains(Human.GRANDPA)) {
            list.add(Pair(1f, Human.GRANDPA))
        }
        if (eventDispatcher.has("grandma_bench") && actor.worldX > getHumanSpotX(Human.GRANDMA) && !humansSeated.contains(Human.GRANDMA)) {
            list.add(Pair(1f, Human.GRANDMA))
        }
        val picker = RandomPicker(*list.toTypedArray())
        return picker.pickOrNull()
    }

    private fun randomStep() : Int {
        // A magnitude from nextInt(50, 250), signed by the facing direction through
        // DirectionUtil.sign.
        return randomSource.nextInt(50, 250) * DirectionUtil.sign(actor.getDirection())
    }

    private fun handleArrival() {
        val humanToSit = pickHumanToSit()
        if (humanToSit != null) {
            // The first human is joined for certain, and later humans with a one-in-two chance.
            val chance = if (humansSeated.isEmpty()) 1f else 0.5f
            if (randomSource.nextFloat() < chance) {
                sitWithHuman(humanToSit)
                return
            }
        }
        val distance = randomStep()
        // Arrival keeps stepping while the target offset stays above -200. For example, an offset
        // of -120 plus a step of -150 gives -270, so EndAction is queued instead.
        if (getOffsetFromBench() + distance > -200) {
            moveAlong(distance)
            return
        }
        addCmdOfClass(EndAction::class)
    }

    private fun handleLeaving() {
        val distance = randomStep()
        // Leaving keeps stepping while the target offset stays under 50; once a step would reach
        // 50 or more, the bench state is reset.
        if (getOffsetFromBench() + distance < 50) {
            moveAlong(distance)
            return
        }
        resetBenchState()
    }

    override fun onStart() {
        direction = actor.getDirection()
        humansSeated.clear()
    }

    override fun setupTasks() {
        // Music overrides direction, so the cat sits and listens whichever way it faces. A
        // direction other than 1 or 2 queues nothing.
        if (eventDispatcher.has("music_play")) {
            sitOnBench()
            return
        }
        when (actor.getDirection()) {
            1 -> handleArrival()
            2 -> handleLeaving()
        }
    }
}
