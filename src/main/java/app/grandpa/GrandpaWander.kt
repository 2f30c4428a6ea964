/*
 * Scripts a grandpa actor who wanders among route points drawn from one of two fixed sets,
 * stopping for mini-scene animations. After 90 elapsed he walks to node 2 and ends. A rain event
 * arrives through the subscription made in setupTasks and dropped in onDispose, and it replaces
 * the queue with a hide-and-sleep ending. afterTick keeps the mini-scene speed tied to tiredness.
 */
package app.grandpa

import action.IdleAction
import action.LookAtAction
import action.EndAction
import action.PlayAnimationAction
import actor.CatActor
import app.farm.ActorCommands
import event.EventBus
import mood.Mood
import random.IndexPicker

class GrandpaWander(controller: ActorController, actor: CatActor, private val mood: Mood, flags: Int = 0) : GrandpaActor("grandpa_wander", controller, actor, flags), EventBus.EventListener<Any?> {
    companion object

    /**
     * Set by setupTasks. addIdleTasks reads it, so calling addIdleTasks before setupTasks throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var points: List<Int>
    private val randomPicker = IndexPicker(2)
    /**
     * Stays 1.0 until afterTick first runs.
     */
    private var wanderAnimSpeed = 1.0f
    private val wanderAnimations = arrayOf(
        "mini_scene/forgot_something",
        "mini_scene/it_seemed",
        "mini_scene/look_in_the_sky",
        "mini_scene/scratch_beard",
        "mini_scene/scratch_head",
        "mini_scene/pluck_a_flower",
        "mini_scene/thinkig_like_steve",
        "mini_scene/sweat"
    )
    override fun getSpeedFor(track: Int, name: String): Float {
        return if (wanderAnimations.contains(name)) wanderAnimSpeed else super.getSpeedFor(track, name)
    }

    init {
        setWalkSpeed(0.65f)
    }

    override fun onLoad() {
        super.onLoad()
        prepareActor()
    }

    fun onRainEvent(e: EventBus.CatEvent) {
        if (e.getType() == "rain") {
            // Ignored while the current command is ClearTask or EndAction, so an actor that is
            // already leaving is not restarted.
            if (listOf(ActorCommands.ClearTask::class, EndAction::class).contains(this.cmdClass)) {
                return
            }
            clearCommands()
            addCmdOfClass(HideTask::class)
            addCmdOfClass(LookAtAction::class, 2)
            addCmdOfClass(SleepTask::class)
            addCmdOfClass(IdleAction::class)
            addCmdOfClass(ActorCommands.ClearTask::class)
            addCmdOfClass(EndAction::class)
        }
    }

    override fun getWalkAnimation(walkAnim: String, leaving: Boolean): String {
        // When leaving a mini-scene, rotation/0 replaces the base walk animation.
        if (wanderAnimations.contains(walkAnim) && leaving) {
            return "rotation/0"
        }
        return super.getWalkAnimation(walkAnim, leaving)
    }

    override fun onDispose() {
        super.onDispose()
        eventDispatcher.unsubscribe(this)
    }

    override fun setupTasks() {
        // A single coin flip fixes the point set used for every later wander.
        points = if (this.randomSource.nextBoolean()) {
            listOf(8, 9, 34, 2, 3, 18)
        } else {
            listOf(1, 23, 0, 5)
        }
        addCmdOfClass(IdleTask::class)
        addCmdOfClass(StandTask::class)
        // Flag 1 places him at once at a random point of the chosen set. Otherwise he idles, waits
        // and may rest first.
        if (hasFlag(1)) {
            val randomElement = points.random()
            val node = this.routeGraph.getNode(randomElement).getPosition()
            this.actorObject.setWorldX(node.data[0])
            this.actorObject.setWorldZ(node.data[1])
        } else {
            addCmdOfClass(IdleAction::class)
            addCmdOfClass(ActorCommands.WaitTask::class, 0)
            if (mood.needsRest() && !hasRested()) {
                addCmdOfClass(RestTask::class)
            }
        }
        super.setupTasks()
        eventDispatcher.subscribe("rain", this)
    }

    override fun afterTick(t: Long) {
        // Linear in tiredness: 0 gives 0.7 and 1 gives about 0.5. The value is updated before the
        // base tick runs.
        wanderAnimSpeed = -0.19999999f * mood.getTiredness() + 0.7f
        super.afterTick(t)
    }

    override fun addIdleTasks() {
        if (getElapsed() > 90.0f) {
            walkTo(2)
            addCmdOfClass(IdleAction::class)
            addCmdOfClass(ActorCommands.ClearTask::class)
            addCmdOfClass(EndAction::class)
            return
        }
        // Retry with random points until a walk is accepted
        do {
        } while (walkTo(points.random()) == 0)
        // Sweat, index 7, is queued only when mood is hot and nextFloat exceeds 0.7. That check
        // runs once before the random scenes and once after them.
        if (mood.isHot() && this.randomSource.nextFloat() > 0.7f) {
            addCmdOfClass(PlayAnimationAction::class, wanderAnimations[7])
        }
        val count = this.randomSource.nextInt(2, 5)
        for (i in 0 until count) {
            addCmdOfClass(PlayAnimationAction::class, wanderAnimations[randomPicker.nextIndex(7)])
        }
        if (mood.isHot() && this.randomSource.nextFloat() > 0.7f) {
            addCmdOfClass(PlayAnimationAction::class, wanderAnimations[7])
        }
    }

    override fun onEvent(e: Any?) {
        // The cast throws ClassCastException for any payload that is not a CatEvent. Filtering by
        // type happens in onRainEvent.
        val event = e as EventBus.CatEvent
        onRainEvent(event)
    }
}
