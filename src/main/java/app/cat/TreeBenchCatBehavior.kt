/*
 * Drives a cat actor through climbing on and off a fixed spot and moving between it and two other
 * route points, on top of the shared directional spine movement. Commands registered in the
 * constructor create inner actions that each start a clip on track 0, then steer the actor's world
 * position from that clip's progress on every update. The four move actions share startPos,
 * moveDelta and the two lateinit interpolators, so each one's start() must run before its
 * update(), and starting one overwrites the values of any other. TreeStageAction with index 1
 * hands the cat's skeleton to the host's "cat" slot, and index 2 releases it. doTick adds a timed
 * exponential drop toward groundZ and a height cap in one route region.
 */
package app.cat

import action.Action
import action.ThinkingAction
import actor.CatActor
import app.farm.DirectionalSpineActor
import math.Interpolator
import math.MathUtil
import geom.Vector2
import geom.Vector3
import util.DirectionUtil
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.min
import util.Rng as Random

abstract class TreeBenchCatBehavior(actor: CatActor) : DirectionalSpineActor("cat", actor, 0) {
    /**
     * Z height the fall in doTick eases toward while fallTimer is positive, set through
     * setTargetZ.
     */
    private var groundZ = 0f
    /**
     * Remaining fall time in seconds, counted down by doTick and set through setFallTime.
     */
    private var fallTimer = 0f

    /**
     * Assigned only in the move actions' start(), so reading it in update() before any start()
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var zMoveTransformX: Interpolator
    private lateinit var zMoveTransformZ: Interpolator

    /**
     * Pose of bone "character6" read in onActorLoad; computeBoneOffset needs it, so that runs only
     * after the actor has loaded.
     */
    private lateinit var idleBonePos: Vector2
    /**
     * Whether the skeleton currently sits in the host slot; updateAttachment uses it to skip
     * repeated calls with the same value.
     */
    private var attached = false
    private var startPos = Vector2()
    private var moveDelta = Vector2()
    /**
     * TreeStageAction indexes this array directly, so its index must lie in 0..10; the move
     * actions use entries 4, 5, 7 and 8.
     */
    private val animNames = arrayOf(
            "idle/new/tree/tree_up",
            "idle/new/tree/tree_idle",
            "idle/new/tree/tree_dwn",
            "idle/tree/tree_dwn_turn",
            "walk/transition/0-to-0_tree",
            "walk/transition/0_tree-to-0",
            "idle/new/tree/tree_up_bird_1a",
            "walk/transition/0_tree_to_0_bench",
            "walk/transition/0_bench_to_0_tree",
            "walk/transition/0_bench-to-0_backyard",
            "walk/transition/0_backyard-to-0_bench"
    )

    init {
        inertiaScale = 1f
        walkMoveSpeed = 60f
        runMoveSpeed = 200f
        rotationMode = DirectionalSpineActor.TurnMode.BY_ANIMATION
        minSpeed = 1f
        maxSpeed = 0.55f
        fastSpeed = 0.4f

        // Gives each cat a slightly different pace: if nextFloat returns a value in [0,1), this
        // lands in [0.9, 1.1).
        walkSpeed = 0.9f + 0.2f * Random.nextFloat()
        stopDistance = 2f
        brakingDistance = 10f


        // The argument list must carry an Int first, otherwise the cast throws ClassCastException
        // when the command is created.
        cmdFactory.register(TurnAction::class) { TurnAction(it[0] as Int) }
        cmdFactory.register(TreeStageAction::class) { TreeStageAction(it[0] as Int) }
        cmdFactory.register(MoveToTreeAction::class) { MoveToTreeAction() }
        cmdFactory.register(MoveFromTreeAction::class) { MoveFromTreeAction() }
        cmdFactory.register(MoveToBenchAction::class) { MoveToBenchAction() }
        cmdFactory.register(MoveFromBenchAction::class) { MoveFromBenchAction() }
    }

    override fun getMoveAnimNames(): Set<String> {
        // Adds the climb-up, climb-down and down-turn clips, so they count as move animations as
        // well as the inherited ones.
        return super.getMoveAnimNames() + setOf(animNames[0], animNames[2], animNames[3])
    }

    /**
     * Only two pairs are mapped: a walk/45 clip while leaving, or walk/from_45 while not leaving,
     * gets the matching 90-degree variant of the current move mode. Every other clip returns null.
     */
    override fun resolveRotationAnim(walkAnim: String, leaving: Boolean): String? {
        if (leaving && walkAnim == "walk/45") {
            return moveMode + "/45_to_90"
        }
        else if (!leaving && walkAnim == "walk/from_45") {
            return moveMode + "/from_45_to_from_90"
        }
        return null
    }

    override val pullSpeed: Float get() {
        // Reads the clip on track 0 and returns 0 when no clip is playing or it has no name.
        val entry = spine.getState().getCurrent(0)

        if (entry == null) return 0f

        val anim = entry.getAnimationName() ?: return 0f
        // Fraction of the clip played. For example, 0.9 s into a 1.2 s clip gives 0.75.
        val progress = entry.getTrackTime() / entry.getTrackDuration()
        // With walkMoveSpeed 60 and walkSpeed 1.0 this is 60; across the random walkSpeed range it
        // spans 54 to 66.
        val walkPace = walkMoveSpeed * walkSpeed
        val speed: Float
        when (anim) {
            "idle/turn_back_and_back" -> {
                // For these anims the full walkPace applies only on one side of a point in the
                // clip; otherwise it is 0.
                speed = if (progress > 0.8f) walkPace else 0f
            }

            "idle/shakes_off" -> {
                speed = if (progress > 0.75f) walkPace else 0f
            }

            "walk/stop" -> {
                // Unlike the two clips above, walk/stop pulls during the early part and stops
                // pulling at three quarters.
                speed = if (progress < 0.75f) walkPace else 0f
            }

            "run/end" -> {
                speed = walkPace
            }

            "idle/rubs" -> {
                // Pulls nothing in the first half, then ramps up by progress normalized between
                // 0.5 and 1, reaching the full walkPace at the end.
                speed = if (progress > 0.5f) walkPace * MathUtil.normalize(progress, 0.5f, 1f) else 0f
            }

            else -> {
                return super.pullSpeed
            }
        }
        return speed
    }

    override fun findFlipAnimations(cur: String, next: String): Array<String>? {
        // When neither angle is 0 and they differ by less than 90, no flip is needed. For example,
        // 45 and 90 differ by 45, so this returns null. If either angle is 0, or they are 90 or
        // more apart, the turn clip of the current move mode is used.
        val curDir = getAnimAngle(cur)
        val nextDir = getAnimAngle(next)
        if (curDir != 0 && nextDir != 0 && abs(curDir - nextDir) < 90) return null
        return arrayOf(moveMode + "/turn")
    }

    protected fun setTargetZ(z: Float) {
        groundZ = z
    }

    protected fun setFallTime(time: Float) {
        fallTimer = time
    }

    /**
     * The checks run in order and the first match wins, so specific pairs must stay above general
     * ones. For example, walk/0 to walk/turn returns 0.1 before the endsWith("/turn") rule, and
     * idle/rubs to walk/0 returns 0.1 before the general idle-to-walk/0 rule of 0.25.
     */
    override fun getTransitionDuration(cur: String, next: String): Float {
        if (cur == "walk/0" && next == "walk/turn") {
            return 0.1f
        }
        if (cur == "run/0" && next == "run/turn") {
            return 0.1f
        }
        if (cur.endsWith("/turn")) {
            return 0f
        }
        if (walkTransitions.contains(next)) {
            return 0.4f
        }
        if (cur.startsWith("walk/transition/")) {
            return 0f
        }
        if (cur.startsWith("idle/") && next == "walk/start") {
            return 0.3f
        }
        if (cur == "walk/stop" && next.startsWith("idle/")) {
            return 0.4f
        }
        if (cur == "walk/0" && next.startsWith("idle/")) {
            return 0.25f
        }
        if (cur == "idle/rubs" && next == "walk/0") {
            return 0.1f
        }
        if (cur.startsWith("idle/") && next == "walk/0") {
            return 0.25f
        }

        // Cuts straight into the climb-down clip with no blend.
        if (next == animNames[2]) {
            return 0f
        }
        return super.getTransitionDuration(cur, next)
    }

    override fun onDispose() {
        // Removing the update callbacks and detaching after the base disposal keeps the host slot
        // from holding this skeleton; since the actor is disposed by then, updateAttachment skips
        // repositioning it.
        super.onDispose()
        spine.getOnUpdate().removeAll()
        updateAttachment(false)
    }

    override fun onActorLoad() {
        // Stays hidden until an action's start() shows it.
        actor.setVisible(false)
        spine.getState().setAnimation(0, animNames[1], true)
        // Advancing by zero time poses the skeleton in the looping idle clip, so the bone read
        // below reflects that pose and not the setup pose.
        spine.update(0f)

        // Remember the bone position for later
        idleBonePos = spineActor.getBonePosition("character6")

        super.onActorLoad()
    }

    override fun doTick(dt: Long) {
        super.doTick(dt)
        // dt arrives in milliseconds and becomes seconds here.
        val wdt = dt * 0.001f
        if (fallTimer > 0f) {
            fallTimer -= wdt
            // Shrinks the height above groundZ by exp(-2 * seconds) each tick. For example, at dt
            // 16 the factor is exp(-0.032), about 0.968, so roughly 3% of the gap closes per tick.
            actor.setWorldZ(groundZ + (actor.getWorldZ() - groundZ) * exp(-wdt * 2f))
        }
        // Runs every tick, whether or not a fall is active.
        clampToGround()
    }

    private fun computeBoneOffset(): Vector2 {
        // Starts from the host's "cat" slot, subtracts the idle bone position with its x mirrored
        // to the current facing, and adds a fixed (4, -14). The result is where the actor must
        // stand so its bone lines up with the slot.
        val slotPos = hostActor.container.getSlotPosition("cat")
        val offs = idleBonePos.copy()
        offs.data[0] *= DirectionUtil.getSign(spineActor.getDirection())
        return slotPos.sub(offs).add(Vector2(4f, -14f))
    }

    private fun computeAttachOffset(): Vector2 {
        val offset = Vector2(4f, -7f)
        // Takes the live world position of bone "character6", adds (4, -7) and scales by the host
        // container scale, giving the offset used when the skeleton is placed in the slot.
        return spineActor.findBone("character6").computeWorldPosition().add(offset).mul(hostActor.container.getScale())
    }

    private fun updateAttachment(attach: Boolean) {
        // Repeated calls with the same value do nothing, so attaching twice never re-adds the
        // skeleton, and detaching twice never moves the actor twice.
        if (attach == attached) return
        attached = attach
        // Both attaching and detaching need the host skeleton, and this throws when the host has
        // none.
        val hostSpine = hostActor.spineObject
                ?: throw IllegalArgumentException("Required value was null.")
        if (attach) {
            val offs = computeAttachOffset()
            hostSpine.attachSkeletonToSlot("cat", "cat", 0f, -actor.getScale() / hostActor.displayObject.getScale(), 0f, 0f, 0f, offs.data[0], offs.data[1], 0f, true, spine)
            // Once the host slot draws the skeleton, the actor itself is hidden, so the cat does
            // not appear twice.
            actor.setVisible(false)
        } else {
            if (!actor.isDisposed) {
                // Moves the actor to where the slot showed it before making it visible again, so
                // the cat does not jump when the slot stops drawing it.
                actor.setWorldPositionXY(computeBoneOffset())
                actor.setVisible(true)
            }
            hostSpine.removeSkeletonFromSlot("cat")
        }
    }

    private fun clampToGround() {
        // Acts only in region type 2, and only when the ground height there is at least 0.1. It
        // can only lower the actor, never raise it.
        val p = worldSpacePos
        val groundType = routeGraph.getRegionType(p)
        if (groundType != 2) return
        val groundPos = routeGraph.getGroundPosition(p)
        if (groundPos.data[1] < 0.1f) return
        actor.setWorldZ(min(actor.getWorldZ(), groundPos.data[1]))
    }

    /**
     * Plays animNames[index] on track 0 and adjusts position and attachment by index; only indices
     * 0 and 2 move the actor during update().
     */
    inner class TreeStageAction(val index: Int) : Action() {
        private val actionName = "action"
        override fun describe(): String {
            return actionName
        }

        override fun update(dt: Float) {
            if (!worldSpacePos.isValid()) throw IllegalArgumentException("Failed requirement.")

            if (index == 0) {
                // Pull the cat towards the computed bone position
                val entry = trackEntries[0] ?: throw IllegalStateException("Required value was null.")
                // The modulo keeps the fraction within one cycle when track time runs past the
                // duration.
                val relTime = (entry.getTrackTime() / entry.getTrackDuration()) % 1f
                // This is relTime to the fourth power. At relTime 0.5 the actor closes about 6% of
                // its remaining gap to ref in that update, and the pull grows sharply near the
                // clip's end.
                val time = relTime * (relTime * relTime * relTime)
                // The x and y come from the bone-aligned slot position; the z is the second
                // component of route point 8.
                val ref = Vector3(computeBoneOffset(), routeGraph.getPoint(8).copy().data[1])
                val pos = actor.getWorldPosition()
                actor.setWorldPosition(Vector3(
                        pos.data[0] + (ref.data[0] - pos.data[0]) * time,
                        pos.data[1] + (ref.data[1] - pos.data[1]) * time,
                        pos.data[2] + (ref.data[2] - pos.data[2]) * time))
                val v = velocity
                // Damps the inherited velocity by 30% per update, so movement does not fight the
                // positional pull.
                velocity = Vector3(v.data[0] * 0.7f, v.data[1] * 0.7f, v.data[2] * 0.7f)
            }
            else if (index == 2) {
                val refPos = routeGraph.getPoint(8).copy()
                // Per-update decay factor: x and z relax toward route point 8, whose second
                // component is used as z, and y relaxes toward 0.
                val decay = exp(-dt * 1f)
                actor.setWorldX(refPos.data[0] + (actor.getWorldX() - refPos.data[0]) * decay)
                actor.setWorldY(actor.getWorldY() * decay)
                actor.setWorldZ(refPos.data[1] + (actor.getWorldZ() - refPos.data[1]) * decay)
            }

            waitForTrackThen(0, dt) {
                // Finish
                if (!worldSpacePos.isValid()) throw IllegalArgumentException("Failed requirement.")
                // After the clips at indices 2 and 6, facing is reset from direction2.
                if (index == 2 || index == 6) {
                    direction = DirectionUtil.toDirection(direction2)
                    (this@TreeBenchCatBehavior).updateDirection()
                }

            }
        }

        override fun start() {
            actor.setVisible(true)
            // Transit to given animation
            this@TreeBenchCatBehavior.playAnimation(0, animNames[index], false)
            // Index 1 attaches the skeleton to the host slot and index 2 releases it; other
            // indices leave attachment as it is.
            if (index == 0) {
                actor.setVisible(true)
            } else if (index == 1) {
                updateAttachment(true)
            } else if (index == 2) {
                updateAttachment(false)
            }
        }
    }

    inner class TurnAction(private val index: Int) : Action() {
        private val actionName = "turn"
        override fun describe(): String {
            return actionName
        }

        override fun update(dt: Float) {
            // Applies a zero-vector force each update while the turn clip plays.
            applyForce(Vector3(0f), 4f, dt)
            val entry = trackEntries[0]
            // Finishes when track 0 is empty or its clip is complete.
            if (entry == null || entry.isComplete()) {
                direction = DirectionUtil.toDirection(direction2)
                velocity.data[0] = 0f
                velocity.data[1] = 0f
                velocity.data[2] = 0f
                // The previous components are cleared, then only x is set: baseMoveSpeed times the
                // facing sign divided by stopDistance. With stopDistance 2 that is half of
                // baseMoveSpeed, and in walk mode it is further scaled by walkSpeed.
                velocity.data[0] = baseMoveSpeed * DirectionUtil.getSign(direction2) / stopDistance
                if (moveMode == "walk") {
                    velocity.data[0] *= walkSpeed
                }
                updateDirection()
                pushCommand(ThinkingAction::class)
            }
        }

        override fun start() {
            // Transit to turn animation
            if (index == (DirectionUtil.getSign(direction2) + 1) / 2) {
                pushCommand(ThinkingAction::class)
            } else {
                actor.setVisible(true)
                direction2 = DirectionUtil.opposite(direction2)
                playAnimation(0, moveMode + "/turn", false)
            }
        }
    }

    inner class MoveToTreeAction() : Action() {
        private val actionName = "zMoveToTree"

        override fun describe(): String {
            return actionName
        }

        override fun update(dt: Float) {
            if (!worldSpacePos.isValid()) throw IllegalArgumentException("Failed requirement.")
            val entry = trackEntries[0] ?: throw IllegalStateException("Required value was null.")
            // When the clip completes the action finishes. Otherwise z is set first, because the x
            // projection below reads the new world z.
            if (entry.isComplete()) {
                finish()
            } else {
                val projector = landscape.projector
                val ref = (entry.getTrackTime() / entry.getTrackDuration()) % 1f
                val progressZ = zMoveTransformZ.interpolate(ref)
                val zy = projector.toWorldZ(startPos.data[1])
                // Interpolates linearly in world z between the projected start height and the
                // projected height offset by moveDelta's y, weighted by the interpolator's output.
                val move = zy + (projector.toWorldZ(startPos.data[1] + moveDelta.data[1]) - zy) * progressZ
                actor.setWorldZ(move)

                val progressX = zMoveTransformX.interpolate(ref)
                // X is offset in image space and then projected using the current world z.
                val dx = startPos.data[0] + moveDelta.data[0] * progressX
                actor.setWorldX(projector.toWorldX(dx, actor.getWorldZ()) )

                if (!worldSpacePos.isValid()) throw IllegalArgumentException("Failed requirement.")
            }
        }

        override fun start() {
            // First anim
            actor.setVisible(true)
            direction = 1
            this@TreeBenchCatBehavior.updateDirection()
            // Playing fails without a track entry, and the clip's duration is needed to scale the
            // interpolator keys.
            val entry = this@TreeBenchCatBehavior.playAnimation(0, animNames[4], false)
                    ?: throw IllegalStateException("Required value was null.")
            val len = entry.getTrackDuration()
            // The start is the actor's own position, but moveDelta is measured between route
            // points 8 and 5 (shifted by 160 in x). The same displacement therefore applies
            // wherever the cat actually stands.
            startPos = toImageSpace2(actor.getWorldPositionXZ())
            val endPos = toImageSpace2(routeGraph.getPoint(8).copy())
            moveDelta = endPos.sub(toImageSpace2(routeGraph.getPoint(5).copy().add(Vector2(160f, 0f))))
            // Flips the x offset according to the facing in direction2; the leave-spot actions use
            // the opposite sign.
            moveDelta.data[0] *= -DirectionUtil.getSign(direction2)

            // Dividing each time by len turns it into a fraction of the clip, matching the
            // progress ref passed in update().
            zMoveTransformX = Interpolator(Vector2(52f / 30f / len, 0.35f), Vector2(201f / 30f / len, 0.9f))
            zMoveTransformZ = Interpolator(Vector2(52f / 30f / len, 0f), Vector2(211f / 30f / len, 1f))
        }
    }

    inner class MoveFromTreeAction() : Action() {
        private val actionName = "zMoveFromTree"

        override fun describe(): String {
            return actionName
        }

        override fun update(dt: Float) {
            if (!worldSpacePos.isValid()) throw IllegalArgumentException("Failed requirement.")
            val entry = trackEntries[0] ?: throw IllegalStateException("Required value was null.")
            if (entry.isComplete()) {
                finish()
            } else {
                val projector = landscape.projector
                val ref = (entry.getTrackTime() / entry.getTrackDuration()) % 1f
                val progressZ = zMoveTransformZ.interpolate(ref)
                val zy = projector.toWorldZ(startPos.data[1])
                val move = zy + (projector.toWorldZ(startPos.data[1] + moveDelta.data[1]) - zy) * progressZ
                actor.setWorldZ(move)

                val progressX = zMoveTransformX.interpolate(ref)
                val dx = startPos.data[0] + moveDelta.data[0] * progressX
                actor.setWorldX(projector.toWorldX(dx, actor.getWorldZ()))

                if (!worldSpacePos.isValid()) throw IllegalArgumentException("Failed requirement.")
            }
        }

        override fun start() {
            // First anim
            actor.setVisible(true)
            direction = 2
            this@TreeBenchCatBehavior.updateDirection()
            val entry = this@TreeBenchCatBehavior.playAnimation(0, animNames[5], false)
                    ?: throw IllegalStateException("Required value was null.")
            val len = entry.getTrackDuration()
            startPos = toImageSpace2(actor.getWorldPositionXZ())
            // The reverse of the inward move: the offset runs from route point 8 to point 5
            // shifted by 130 in x, rather than the 160 used on the way in.
            val endPos = toImageSpace2(routeGraph.getPoint(5).copy().add(Vector2(130f, 0f)))
            moveDelta = endPos.sub(toImageSpace2(routeGraph.getPoint(8).copy()))
            moveDelta.data[0] *= DirectionUtil.getSign(direction2)

            // Same key times as the inward move, but x starts at 0.30 instead of 0.35.
            zMoveTransformX = Interpolator(Vector2(52f / 30f / len, 0.30f), Vector2(201f / 30f / len, 0.9f))
            zMoveTransformZ = Interpolator(Vector2(52f / 30f / len, 0f), Vector2(211f / 30f / len, 1f))
        }
    }

    inner class MoveToBenchAction() : Action() {
        private val actionName = "zMoveToBench"

        override fun describe(): String {
            return actionName
        }

        override fun update(dt: Float) {
            if (!worldSpacePos.isValid()) throw IllegalArgumentException("Failed requirement.")
            val entry = trackEntries[0] ?: throw IllegalStateException("Required value was null.")
            if (entry.isComplete()) {
                finish()
            } else {
                val projector = landscape.projector
                val ref = (entry.getTrackTime() / entry.getTrackDuration()) % 1f
                val progressZ = zMoveTransformZ.interpolate(ref)
                val zy = projector.toWorldZ(startPos.data[1])
                val move = zy + (projector.toWorldZ(startPos.data[1] + moveDelta.data[1]) - zy) * progressZ
                actor.setWorldZ(move)

                val progressX = zMoveTransformX.interpolate(ref)
                val dx = startPos.data[0] + moveDelta.data[0] * progressX
                actor.setWorldX(projector.toWorldX(dx, actor.getWorldZ()) )

                if (!worldSpacePos.isValid()) throw IllegalArgumentException("Failed requirement.")
            }
        }

        override fun start() {
            // First anim
            actor.setVisible(true)
            direction = 2
            this@TreeBenchCatBehavior.updateDirection()
            val entry = this@TreeBenchCatBehavior.playAnimation(0, animNames[7], false)
                    ?: throw IllegalStateException("Required value was null.")
            val len = entry.getTrackDuration()
            startPos = toImageSpace2(actor.getWorldPositionXZ())
            // The displacement runs from route point 8 to point 9 shifted by 90 in x, played over
            // animNames[7].
            val endPos = toImageSpace2(routeGraph.getPoint(9).copy().add(Vector2(90f, 0f)))
            moveDelta = endPos.sub(toImageSpace2(routeGraph.getPoint(8).copy()))
            moveDelta.data[0] *= DirectionUtil.getSign(direction2)

            // Keys here are set a little earlier than in the two actions above.
            zMoveTransformX = Interpolator(Vector2(49f / 30f / len, 0.35f), Vector2(196f / 30f / len, 0.9f))
            zMoveTransformZ = Interpolator(Vector2(49f / 30f / len, 0f), Vector2(206f / 30f / len, 1f))
        }
    }

    inner class MoveFromBenchAction() : Action() {
        private val actionName = "zMoveFromBench"

        override fun describe(): String {
            return actionName
        }

        override fun update(dt: Float) {
            if (!worldSpacePos.isValid()) throw IllegalArgumentException("Failed requirement.")
            val entry = trackEntries[0] ?: throw IllegalStateException("Required value was null.")
            if (entry.isComplete()) {
                finish()
            } else {
                val projector = landscape.projector
                val ref = (entry.getTrackTime() / entry.getTrackDuration()) % 1f
                val progressZ = zMoveTransformZ.interpolate(ref)
                val zy = projector.toWorldZ(startPos.data[1])
                val move = zy + (projector.toWorldZ(startPos.data[1] + moveDelta.data[1]) - zy) * progressZ
                actor.setWorldZ(move)

                val progressX = zMoveTransformX.interpolate(ref)
                val dx = startPos.data[0] + moveDelta.data[0] * progressX
                actor.setWorldX(projector.toWorldX(dx, actor.getWorldZ()))

                if (!worldSpacePos.isValid()) throw IllegalArgumentException("Failed requirement.")
            }
        }

        override fun start() {
            actor.setVisible(true)
            // First anim
            direction = 1
            this@TreeBenchCatBehavior.updateDirection()
            val entry = this@TreeBenchCatBehavior.playAnimation(0, animNames[8], false)
                    ?: throw IllegalStateException("Required value was null.")
            val len = entry.getTrackDuration()
            startPos = toImageSpace2(actor.getWorldPositionXZ())
            val endPos = toImageSpace2(routeGraph.getPoint(8).copy())
            // This mirrors MoveToBenchAction: the displacement runs from shifted point 9 back to
            // point 8, and x is negated by the facing sign.
            moveDelta = endPos.sub(toImageSpace2(routeGraph.getPoint(9).copy().add(Vector2(90f, 0f))))
            moveDelta.data[0] *= -DirectionUtil.getSign(direction2)

            zMoveTransformX = Interpolator(Vector2(49f / 30f / len, 0.35f), Vector2(196f / 30f / len, 0.9f))
            zMoveTransformZ = Interpolator(Vector2(49f / 30f / len, 0f), Vector2(206f / 30f / len, 1f))
        }
    }

    companion object
}
