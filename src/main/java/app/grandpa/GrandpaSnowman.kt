/*
 * Scripts a grandpa actor who builds a snowman, driving a second skeleton that onLoad loads once
 * and names snowman_spn. If setupTasks finds no such child in the container, or flag 2 is set, it
 * queues the approach to route node 8, SnowmanAction steps 0 to 3, three joy jumps and an ending.
 * Otherwise the snowman counts as built and setup finishes at once. Once snowmanFinished is set,
 * the snowman spine belongs to the landscape state, and onDispose no longer disposes it.
 */
package app.grandpa

import action.Action
import action.EndAction
import action.IdleAction
import action.LookAtAction
import action.MoveAction
import action.SetOffsetAction
import actor.CatActor
import app.farm.ActorCommands
import geom.Vector2
import json.JsonUtil
import kotlinx.serialization.json.JsonObject
import mood.Mood
import random.RangeRandom
import rs.lib.mp.spine.SpineObject
import util.HashUtil

class GrandpaSnowman(controller: ActorController, actor: CatActor, private val mood: Mood, flags: Int) : GrandpaActor("grandpa_snowman", controller, actor, flags) {
    /**
     * Set by any SnowmanAction of index 2 or more, or by setupTasks when it finds the snowman
     * already built.
     */
    private var snowmanFinished = false
    private var snowmanActor: CatActor? = null
    /**
     * Computed once, at construction: a speed multiplier of 2 gives 0.5, and getSpeedFor applies
     * it to every name in animationPaths.
     */
    private val moodSpeedFactor = 1.0f / getSpeedMultiplier()

    private val snowmanSpineObject: SpineObject?
        get() = snowmanActor?.getSpineObject()

    companion object {
        private val animationPaths = arrayOf(
            "snowman/part_1",
            "snowman/part_2",
            "snowman/part_3",
            "mini_scene/look_in_the_sky",
            "joy/joy_jump"
        )
        // Indices 0 to 3 match SnowmanAction steps 0 to 3. Index 4 drives the blink loop on track
        // 1, and indices 5 and 6 drive the head-turn loop on track 2.
        private val animationNames = arrayOf(
            "part_1",
            "part_2",
            "part_3",
            "snow_appear",
            "eye/blink",
            "head/to_left",
            "head/to_right"
        )

        // Queues one non-looping blink with a random 1.5 to 4.0 timing argument and re-queues
        // itself on completion, so blinking repeats for as long as entries complete.
        fun playBlink(spine: SpineObject) {
            val duration = RangeRandom.next(1.5f, 4.0f)
            spine.state.addAnimation(1, animationNames[4], false, duration).runOnComplete { playBlink(spine) }
        }

        // If track 2 is playing to_right, it queues to_left; otherwise, including when the track
        // is empty, it queues to_right. It then re-arms itself on completion, so the head keeps
        // alternating.
        fun turnHead(spine: SpineObject) {
            val duration = RangeRandom.next(4.0f, 6.0f)
            val curAnim = spine.state.getCurrent(2)?.getAnimationName()
            val animation = animationNames[if (curAnim == animationNames[6]) 5 else 6]
            spine.state.addAnimation(2, animation, false, duration).runOnComplete { turnHead(spine) }
        }
    }

    init {
        cmdFactory.register(SnowmanAction::class) { SnowmanAction(it[0] as Int) }
        cmdFactory.register(IdleAction::class) { IdleAction() }
    }

    override fun getSpeedFor(track: Int, name: String): Float {
        return if (animationPaths.contains(name)) moodSpeedFactor else super.getSpeedFor(track, name)
    }

    override fun onLoad() {
        super.onLoad()
        if (snowmanActor == null) {
            snowmanActor = loadSkeleton("snowman", "idle", 1.0f) { playBlink(it.getSpineObject()) }
            snowmanActor?.let { it.setName("snowman_spn") }
        }
    }

    override fun onDispose() {
        super.onDispose()
        if (!snowmanFinished) {
            snowmanActor?.dispose()
        }
    }

    override fun setupTasks() {
        // Replaces snowmanActor with the container child whose name hash matches snowman_spn, or
        // with null when that child is missing or is not a CatActor.
        val child = this.container.getChildren().firstOrNull {
            it.nameHash == HashUtil.hash("snowman_spn")
        }
        snowmanActor = if (child is CatActor) child else null
        if (snowmanActor == null || hasFlag(2)) {
            val lookDirection = Vector2(90.0f, 0.0f)
            addCmdOfClass(IdleTask::class)
            addCmdOfClass(StandTask::class)
            // Both branches aim at node 8 plus (90, 0). Flag 1 places him there at once, facing
            // direction 1. Otherwise he idles, waits, may rest, then walks there using that
            // offset.
            if (hasFlag(1)) {
                val node = this.routeGraph.getNode(8).getPosition().add(lookDirection)
                this.actorObject.setWorldX(node.data[0])
                this.actorObject.setWorldZ(node.data[1])
                setDirection(1)
            } else {
                addCmdOfClass(IdleAction::class)
                addCmdOfClass(ActorCommands.WaitTask::class, 0)
                if (mood.needsRest() && !hasRested()) {
                    addCmdOfClass(RestTask::class)
                }
                addCmdOfClass(SetOffsetAction::class, lookDirection)
                addCmdOfClass(MoveAction::class, 8, MoveAction.MoveType.MOVE_OFFSET)
            }
            // Steps 0 to 3 build the snowman in order; step 0 must come first because it positions
            // the snowman. Step 2's completion also starts the head turns and calls
            // completeScript.
            addCmdOfClass(SnowmanAction::class, 0)
            addCmdOfClass(SnowmanAction::class, 1)
            addCmdOfClass(SnowmanAction::class, 2)
            addCmdOfClass(SnowmanAction::class, 3)
            for (i in 0..2) {
                addCmdOfClass(SnowmanAction::class, 4)
            }
            addCmdOfClass(LookAtAction::class, 2)
            addCmdOfClass(IdleAction::class)
            addCmdOfClass(ActorCommands.ClearTask::class)
            addCmdOfClass(EndAction::class)
            super.setupTasks()
            this.spine.setUseCulling(false)
            return
        }
        // The snowman is already built, nothing left to do
        snowmanFinished = true
        finishSetup()
    }

    override fun addIdleTasks() {
        addCmdOfClass(EndAction::class)
    }

    private fun saveTimestamp() {
        // Copies the landscape's custom JSON into a mutable map and writes the ticker time under
        // snowman_build_timestamp, keeping the other keys. It then stores the object and applies
        // it.
        val timestamp = this.landscape.getContext().ticker.getTime()
        val dataInfo = this.villageLandscape.getLandscapeInfo()
        val json = JsonUtil.toMutableMap(dataInfo.getCustomJson())
        JsonUtil.putLong(json, "snowman_build_timestamp", timestamp)
        dataInfo.setCustomJson(JsonObject(json))
        dataInfo.apply()
    }

    inner class SnowmanAction(private val index: Int) : Action() {
        private val label = "action($index)"

        override fun describe(): String {
            return label
        }

        override fun update(dt: Float) {
            // The block given to runSpineOnBusy for track 0 does the completion work. For index 2,
            // a missing snowman spine makes error throw IllegalStateException.
            this@GrandpaSnowman.runSpineOnBusy(0, dt) {
                if (index == 2) {
                    val spineObj = snowmanSpineObject
                        ?: error("Required value was null.")
                    turnHead(spineObj)
                    this@GrandpaSnowman.setDirection(2)
                    this@GrandpaSnowman.completeScript()
                }
                // Runs for index 2, index 3 and each of the three index 4 actions. Each run
                // re-adds the spine and rewrites the timestamp, so the last completion's time is
                // the one kept.
                if (index >= 2) {
                    snowmanFinished = true
                    this@GrandpaSnowman.landscapeState.addSpineObject(this@GrandpaSnowman.snowmanSpineObject)
                    saveTimestamp()
                }
            }
        }

        override fun start() {
            this@GrandpaSnowman.velocity.data[0] = 0.0f
            this@GrandpaSnowman.velocity.data[1] = 0.0f
            this@GrandpaSnowman.velocity.data[2] = 0.0f
            this@GrandpaSnowman.playAnimation(0, animationPaths[index], false)
            if (index < 4) {
                val snowman = snowmanActor
                snowman?.setVisible(true)
                snowmanSpineObject?.setUseCulling(false)
                // Only step 0 places the snowman: it copies grandpa's scale, position and
                // direction, with Z one unit further.
                if (index == 0) {
                    snowman?.setScale(this@GrandpaSnowman.actorObject.getScale())
                    snowman?.setWorldX(this@GrandpaSnowman.actorObject.getWorldX())
                    snowman?.setWorldY(this@GrandpaSnowman.actorObject.getWorldY())
                    snowman?.setWorldZ(this@GrandpaSnowman.actorObject.getWorldZ() + 1.0f)
                    snowman?.setDirection(this@GrandpaSnowman.actorObject.getDirection())
                }
                snowmanSpineObject?.setAnimation(0, animationNames[index], false)
            }
        }
    }

    abstract inner class BaseSnowmanAction : Action()
}
