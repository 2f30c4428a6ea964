/*
 * Runs a digging scene for a cat actor. It picks one of two route nodes and queues an approach
 * sequence, then keeps refilling its action queue from chooseBehavior with dig lines, sweat
 * breaks, turns, a treasure find or a deep hole. Rain or an elapsed value above 180 switches it to
 * a closing sequence. The inner actions share the scene's mutable state: BeginLineAction writes
 * startPos, DigsAction writes targetPos, and the tool helpers and update read the shovel, chest
 * and fade flags. A second spine actor created in onPrepare shows the hole and oil jet, and update
 * fades it out after the hole sequence completes.
 */
package app.grandpa

import action.Action
import action.ClearIdle
import action.EndAction
import action.IdleAction
import action.MoveAction
import action.PauseAction
import action.RainAction
import action.SetOffsetAction
import action.ThinkingAction
import action.WaitTask
import actor.CatActor
import event.EventBus.CatEvent
import event.EventBus.EventListener
import geom.Vector2
import mood.Mood
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlin.random.Random

class GrandpaDiggingScene constructor(
    controller: SceneController,
    actor: CatActor,
    private val mood: Mood,
    flags: Int = 0
) : GrandpaActor("grandpa_digging", controller, actor, flags), EventListener<Any> {
    /**
     * Set only by onRainEvent; once true, DigsAction ends its line and chooseBehavior takes the
     * closing branch.
     */
    private var rainStarted = false
    /**
     * Either 36 or 20, chosen in init; later MoveAction entries walk back to it before the scene
     * ends.
     */
    private var digNode = 0
    /**
     * Created in onPrepare; every use is null-safe, so before onPrepare the hole and oil effects
     * do nothing.
     */
    private var spineActor: CatActor? = null
    /**
     * These flags mirror what is attached, so the setters below skip repeated attach or detach
     * calls.
     */
    private var shovelRightOn = false
    private var shovelLeftOn = false
    private var chestOn = false
    /**
     * Once DigDeepAction sets it, nothing clears it, and update lowers the extra spine's alpha
     * every frame.
     */
    private var fadingOut = false
    /**
     * Used by index throughout. For example, 0 is the looping dig, 6 the hole dig and 16 the
     * forgot-something clip, so reordering this array changes every AnimAction argument and every
     * override below.
     */
    private val animNames = arrayOf(
        "diging/dig",
        "diging/dig_start2",
        "diging/dig_treasure",
        "diging/dig_finish2",
        "diging/rotation",
        "diging/dig_sweat",
        "diging/dig_hole",
        "diging/throw_out_oil",
        "diging/throw_out_shovel",
        "diging/throw_out_treasure",
        "diging/climb_out",
        "diging/climb_out_shovel",
        "diging/climb_out_treasure",
        "diging/hole_shovel",
        "diging/hole_treasure",
        "mini_scene/scratch_head",
        "mini_scene/forgot_something"
    )
    /**
     * Animations of the extra spine actor, not of the cat.
     */
    private val extraAnimNames = arrayOf(
        "dig_hole",
        "idle",
        "oil_jet"
    )
    /**
     * Horizontal start of the current dig line; chooseBehavior compares the actor's x with it to
     * decide when to turn.
     */
    private var startPos: Vector2 = Vector2(0.0f, 0.0f)
    /**
     * Computed once at construction, so a later change to speedMultiplier is not reflected here.
     */
    private val inverseScale = 1.0f / speedMultiplier
    /**
     * chooseBehavior handles only 0, open-ended line digging, and 1, one line followed by a deep
     * hole.
     */
    private var digMode: Int = randomSource.roll(2)
    /**
     * Set in init to the dig spot, then overwritten at the start of every DigsAction to measure
     * that line's progress.
     */
    private var targetPos: Vector2 = Vector2(0.0f, 0.0f)

    init {
        setSticky(true)
        // Factories that build this scene's own actions from queued arguments
        actionFactory.register(AnimAction::class) { AnimAction(it[0] as Int) }
        actionFactory.register(BeginLineAction::class) { BeginLineAction() }
        // These factories cast their first argument, so each append must pass an Int, or a Boolean
        // for ShowSpadeAction, or the cast fails when the action is built.
        actionFactory.register(DigsAction::class) { DigsAction(it[0] as Int) }
        actionFactory.register(DigDeepAction::class) { DigDeepAction(it[0] as Int) }
        actionFactory.register(TreasureAction::class) { TreasureAction() }
        actionFactory.register(ShowSpadeAction::class) { ShowSpadeAction(it[0] as Boolean) }
    }

    private val spineObject: SpineObject?
        get() = spineActor?.getSpine()

    // AnimAction plays the nth animation
    inner class AnimAction(private val index: Int) : Action() {

        override fun describe(): String = "action($index)"

        override fun start() {
            // Plays once on track 0; update only advances that track.
            playAnim(0, animNames[index], false)
        }

        override fun update(dt: Float) {
            updateTrack(0, dt)
        }
    }

    // BeginLineAction remembers where the dig line starts
    inner class BeginLineAction : Action() {

        override fun describe(): String = "beginLine"

        override fun start() {
            // Pushing ThinkingAction right away makes this a one-step action that only records the
            // position.
            startPos = getWorldSpacePos()
            push(ThinkingAction::class)
        }
    }

    // DigsAction moves the actor forward
    inner class DigsAction(private val count: Int) : Action() {

        override fun describe(): String = "digs($count)"

        override fun start() {
            // Resetting targetPos here makes count relative to this action's start, so
            // DigsAction(75) followed by DigsAction(65) covers the same ground as DigsAction(140).
            targetPos = getWorldSpacePos()
            val entry = playAnim(0, animNames[0], true)
            attachSoundListener(entry)
        }

        override fun update(dt: Float) {
            // getClipSpeed is zero outside a short window of the dig clip, so the actor moves in
            // bursts timed to the animation; while it is not moving, 6.0 is used as the stop
            // distance.
            val direction = getDirection2().roundToInt()
            val speed = getClipSpeed()
            val dist = if (speed > 0) getStopDistance() else 6.0f
            applyForceVec(Vector2(
                speed * direction,
                0.0f), dist, dt)

            // Only x is compared. For example, starting at x 200 with count 10, the line ends once
            // x reaches 210 or 190.
            val distance = abs(actor.getWorldX() - targetPos.toArray()[0])
            // Rain and the 180 limit end the line early so that chooseBehavior can run its closing
            // branch.
            if (rainStarted || elapsed > 180.0f || distance >= count) {
                push(ThinkingAction::class)
            }
        }
    }

    // DigDeepAction digs a hole, then plays the follow-up for its stage
    inner class DigDeepAction(private val stage: Int) : Action() {

        override fun describe(): String = "digDeep"

        override fun start() {
            // Plays the hole dig once on the cat. With mixing set to zero, the extra spine plays
            // the matching hole animation while facing the same way.
            val entry = playAnim(0, animNames[6], false)
            attachSoundListener(entry)

            spineActor?.setDirection(actor.getDirection())

            val spine = spineObject
            spine?.setDefaultMix(0.0f)
            spine?.setAnimation(0, extraAnimNames[0], false)

            // The stage comes from roll(4) in chooseBehavior. Each branch waits for the hole dig
            // to complete, then plays a throw-out and climb-out pair. Stage 0 climbs out
            // empty-handed, stage 1 throws oil and starts the oil jet, and stages 2 and 3 handle
            // the treasure or the shovel. Any other stage adds no follow-up.
            when (stage) {
                0 -> entry?.runOnComplete {
                    playAnim(0, animNames[10], false)
                    setShovelRightOn(false)
                }

                1 -> entry?.runOnComplete {
                    playAnim(0, animNames[7], false)
                    playAnim(0, animNames[15], false, true)
                    spineObject?.setAnimation(0, extraAnimNames[2], false)
                    setShovelRightOn(false)
                }

                2 -> entry?.runOnComplete {
                    attachSoundListener(playAnim(0, animNames[9], false))
                    playAnim(0, animNames[12], false, true)
                    playAnim(0, animNames[14], false, true)
                    setShovelRightOn(false)
                }

                3 -> entry?.runOnComplete {
                    attachSoundListener(playAnim(0, animNames[8], false))
                    playAnim(0, animNames[11], false, true)
                    attachSoundListener(playAnim(0, animNames[13], false, true))
                }
            }
        }

        override fun update(dt: Float) {
            // Runs every frame so the extra spine stays visible and follows the cat, raised 4
            // units on y.
            spineActor?.setVisible(true)

            spineActor?.setWorldX(actor.getWorldX())
            spineActor?.setWorldY(actor.getWorldY() + 4.0f)
            spineActor?.setWorldZ(actor.getWorldZ())

            // When track 0 finishes, the effect starts fading, and stage 2 attaches the chest
            // while stage 3 attaches both shovels.
            waitForTrackThen(0, dt) {
                fadingOut = true

                when (stage) {
                    2 -> {
                        setChestOn(true)
                    }

                    3 -> {
                        setShovelRightOn(true)
                        setShovelLeftOn(true)
                    }
                }
            }
        }
    }

    // TreasureAction plays the find treasure animation
    inner class TreasureAction : Action() {

        override fun describe(): String = "treasure"

        override fun start() {
            playAnim(0, animNames[2], false)
        }

        override fun update(dt: Float) {
            // The chest is attached only after the treasure clip finishes on track 0.
            waitForTrackThen(0, dt) {
                setChestOn(true)
            }
        }
    }

    // ShowSpadeAction shows or hides the spade
    inner class ShowSpadeAction(private val on: Boolean) : Action() {

        override fun describe(): String = "showSpade($on)"

        override fun start() {
            // Pushing ThinkingAction right away makes this a one-step toggle.
            setShovelRightOn(on)
            push(ThinkingAction::class)
        }
    }

    // Plays "snd_*" spine events as sounds
    private fun attachSoundListener(entry: SpineTrackEntry?) {
        // Only user events (type 5) make sounds. Example: "snd_dig" plays "dig.ogg".
        entry?.setListener { _, type, _, eventName ->
            if (type == SpineTrackEntry.EVENT && eventName.startsWith("snd_")) {
                // Strips the four-character "snd_" prefix.
                val sound = eventName.substring(4)
                playSound("$sound.ogg")
            }
        }
    }

    private fun setShovelLeftOn(on: Boolean) {
        // The early return keeps attachTool from being called twice for the same tool.
        if (on == shovelLeftOn) {
            return
        }

        shovelLeftOn = on

        if (on) {
            // Uses slot 1 where setShovelRightOn uses slot 0. Both use the tool name "shovel", and
            // detachTool removes by that name.
            attachTool(
                1,
                0,
                "shovel",
                null,
                0.0f,
                1.0f,
                Vector2(-65.0f, 55.0f).shifted(-130.0f),
                Vector2(0.0f),
                0.0f,
                130.0f
            )
        } else {
            detachTool("shovel")
        }
    }

    private fun setShovelRightOn(on: Boolean) {
        if (on == shovelRightOn) {
            return
        }

        shovelRightOn = on

        if (on) {
            attachTool(
                0,
                0,
                "shovel",
                null,
                0.0f,
                1.0f,
                Vector2(-65.0f, 55.0f).shifted(-130.0f),
                Vector2(0.0f),
                0.0f,
                130.0f
            )
        } else {
            detachTool("shovel")
        }
    }

    private fun setChestOn(on: Boolean) {
        if (on == chestOn) {
            return
        }

        chestOn = on

        if (on) {
            attachTool(
                0,
                2,
                "chest",
                null,
                0.0f,
                1.0f,
                Vector2(0.0f, 10.0f)
            )
        } else {
            detachTool("chest")
        }
    }

    override fun getSpeedForAnim(track: Int, name: String): Float {
        // Every scene animation plays at the inverse of speedMultiplier; for example, a multiplier
        // of 2 gives half-speed playback. The hole dig and oil throw recompute the value instead
        // of using the cached inverseScale.
        if (name == animNames[6] || name == animNames[7]) {
            return 1.0f / speedMultiplier
        } else if (name in animNames) {
            return inverseScale
        } else {
            return super.getSpeedForAnim(track, name)
        }
    }

    override fun getTransitionDuration(cur: String, next: String): Float {
        // Nothing blends out of hole_shovel, and nothing blends into the start, finish and two
        // throw-out clips, so these switch on the exact frame.
        if (cur == animNames[13]) {
            return 0.0f
        } else if (listOf(
                animNames[1],
                animNames[3],
                animNames[8],
                animNames[9]
            ).contains(next)) {
            return 0.0f
        } else {
            return super.getTransitionDuration(cur, next)
        }
    }

    override fun mapWalkAnimation(walkAnim: String, leaving: Boolean): String? {
        // Maps only when leaving: the dig and sweat clips hand over through diging/rotation, and
        // other scene clips through rotation/0. Entering maps to nothing.
        return if (walkAnim == animNames[0] || walkAnim == animNames[5]) {
            if (leaving) animNames[4] else null
        } else if (walkAnim in animNames) {
            if (leaving) "rotation/0" else null
        } else {
            super.mapWalkAnimation(walkAnim, leaving)
        }
    }

    override fun getClipSpeed(): Float {
        // With no current entry or animation name, the actor does not move.
        val current = spine.getState().getCurrent(0) ?: return 0.0f
        val animName = current.getAnimationName() ?: return 0.0f
        // Gives the fraction through the current loop, with the modulo wrapping looping clips. For
        // example, track time 2.7 over duration 2.0 gives 0.35, so the speed is 0. At 1.5 it gives
        // 0.75, inside the window, so the speed is half of walkMoveSpeed.
        val progress = (current.getTrackTime() / current.getTrackDuration()) % 1.0f
        return if (animName == animNames[0]) {
            if (0.67391306f <= progress && progress <= 0.8152174f) walkMoveSpeed * 0.5f else 0.0f
        } else {
            super.getClipSpeed()
        }
    }

    override fun init() {
        var digOffset = Vector2(0.0f)

        // Picks one of the two dig spots. Node 20 also gets an offset built from the routes of
        // nodes 20 and 3, scaled by 0.99.
        digNode = listOf(36, 20).random(Random.Default)

        if (digNode == 20) {
            digOffset = routeGraph.node(digNode).route().join(routeGraph.node(3).route()).scaled(
                0.99f)
            targetPos = routeGraph.node(digNode).route().offset(digOffset)
        } else {
            targetPos = routeGraph.node(digNode).route()
        }

        // Appends run in order, so PrepareAction and ScratchAction come before any approach steps
        // below.
        append(PrepareAction::class)
        append(ScratchAction::class)

        // Flag 1 skips the approach: the actor is placed straight on the target, with the vector's
        // second component used as z, and at node 20 it faces direction 2.
        if (hasFlag(1)) {
            actor.setWorldX(targetPos.toArray()[0])
            actor.setWorldZ(targetPos.toArray()[1])

            if (digNode == 20) {
                setDirection(2)
            }
        } else {
            // When roll(5) returns 0, a forgot-something detour is queued before the normal
            // approach.
            if (randomSource.roll(5) == 0) {
                addStates(digNode)
            }
            append(ShowSpadeAction::class, true)
            append(IdleAction::class)
            append(StopAction::class, 0)

            // A SyncAction is added only when the mood is tired and the scene is not busy.
            if (mood.isTired() && !isBusy()) {
                append(SyncAction::class)
            }
            // At node 20 the actor pauses with argument 3, takes the offset and moves to it. At
            // node 36, PauseAction receives the node number itself.
            if (digNode == 20) {
                append(PauseAction::class, 3)
                append(SetOffsetAction::class, digOffset)
                append(MoveAction::class, digNode, MoveAction.MoveType.MOVE_OFFSET)
            } else {
                append(PauseAction::class, digNode)
            }

            append(ClearIdle::class)
        }

        super.init()

        // Registered after super.init and removed in dispose.
        getEventDispatcher().addListener("rain", this)
    }

    private fun addStates(digNode: Int) {
        // Queues the detour: stop, an optional sync, a pause, the forgot-something clip at index
        // 16, idle, reset, and a WaitTask of 1000.
        append(StopAction::class, 0)

        if (mood.isTired() && !isBusy()) {
            append(SyncAction::class)
        }

        if (digNode == 20) {
            append(PauseAction::class, 3)
        } else {
            append(PauseAction::class, 34)
        }

        append(ClearIdle::class)
        append(AnimAction::class, 16)
        append(PauseAction::class, 2)
        append(IdleAction::class)
        append(ResetAction::class)
        append(WaitTask::class, 1000)
    }

    override fun dispose() {
        // Disposes the extra spine and detaches both tools before removing the listener and
        // calling the base dispose.
        spineActor?.dispose()
        detachTool("chest")
        detachTool("shovel")
        getEventDispatcher().removeListener(this)
        super.dispose()
    }

    override fun update(dt: Long) {
        super.update(dt)

        val spine = spineObject
        if (fadingOut && spine != null) {
            // Here dt is in milliseconds, so alpha drops by 1/9 per second. For example, dt 100
            // lowers it by about 0.011, and from full alpha the effect reaches zero after 9
            // seconds.
            val nextAlpha = spine.getAlpha() - dt.toFloat() / 1000.0f / 9.0f
            spine.setAlpha(nextAlpha)
        }
    }

    // Queues the next dig pattern
    override fun chooseBehavior() {
        // True only while track 0 plays the looping dig clip.
        val isDigging = listOf(animNames[0]).contains(trackAnimations[0])

        // Rain or timeout overrides the dig mode: finish, take the spade, walk back to the
        // dig node and end the scene.
        if (rainStarted || elapsed > 180.0f) {
            append(AnimAction::class, 3)
            append(ShowSpadeAction::class, true)
            append(MoveAction::class, digNode, MoveAction.MoveType.MOVE)
            append(PauseAction::class, 2)
            append(IdleAction::class)
            append(ResetAction::class)
            append(EndAction::class)
        } else if (digMode == 0) {
            if (isDigging) {
                // When roll(5) returns 0, the actor finds treasure, walks back to digNode and ends
                // the scene.
                if (randomSource.roll(5) == 0) {
                    append(TreasureAction::class)
                    append(MoveAction::class, digNode, MoveAction.MoveType.MOVE)
                    append(PauseAction::class, 2)
                    append(IdleAction::class)
                    append(ResetAction::class)
                    append(EndAction::class)
                } else {
                    // The sweat chance is the square root of 1 minus fatigue(). For example,
                    // fatigue 0.75 gives 0.25, whose root 0.5 means a one-in-two chance.
                    val fatigue = 1.0f - mood.fatigue()

                    val sweat = (randomSource.nextFloat() < sqrt(fatigue))
                    val distance = actor.getWorldX() - startPos.toArray()[0]

                    // More than 125 units past the line start, the actor optionally sweats, turns
                    // (0 when to the right, 1 when to the left) and begins a new short line.
                    if (distance > 0.0f && abs(distance) > 125.0f) {
                        if (sweat) {
                            append(AnimAction::class, 5)
                        }

                        append(TurnAction::class, 0)
                        append(BeginLineAction::class)
                        append(DigsAction::class, 10)
                    } else if (distance < 0.0f && abs(distance) > 125.0f) {
                        if (sweat) {
                            append(AnimAction::class, 5)
                        }

                        append(TurnAction::class, 1)
                        append(BeginLineAction::class)
                        append(DigsAction::class, 10)
                    } else if (sweat) {
                        append(DigsAction::class, 75)
                        append(AnimAction::class, 5)
                        append(DigsAction::class, 65)
                    } else {
                        append(DigsAction::class, 140)
                    }
                }
            } else {
                // Not digging yet: the hand shovel is hidden, the dig start clip plays, and the
                // first line begins.
                append(ShowSpadeAction::class, false)
                append(AnimAction::class, 1)
                append(BeginLineAction::class)
                append(DigsAction::class, 10)
            }
        } else if (digMode == 1) {
            // Mode 1 digs one short line, then a deep hole with a random stage, walks back to
            // digNode and ends.
            append(ShowSpadeAction::class, false)
            append(AnimAction::class, 1)
            append(BeginLineAction::class)
            append(DigsAction::class, 10)
            append(DigDeepAction::class, randomSource.roll(4))
            append(MoveAction::class, digNode, MoveAction.MoveType.MOVE)
            append(PauseAction::class, 2)
            append(IdleAction::class)
            append(ResetAction::class)
            append(EndAction::class)
        }
    }

    override fun onPrepare() {
        super.onPrepare()

        startAnim("chest", "animation", 1.0f)
        startAnim("shovel", "animation", 1.0f)
        // The extra spine starts on oil_jet at the cat's scale; DigDeepAction later switches it to
        // dig_hole.
        spineActor = startAnim("diging_add", extraAnimNames[2], actor.getScale())
    }

    override fun onEvent(event: Any) {
        // The cast assumes every event delivered here is a CatEvent.
        onRainEvent(event as CatEvent)
    }

    fun onRainEvent(event: CatEvent) {
        if (event.type == "rain") {
            rainStarted = true

            // RainAction is appended, so it runs after whatever is already queued.
            append(RainAction::class)
        }
    }

    companion object
}
