/*
 * Moves an actor to a route node beside the cow, waits for the cow's script to reach its stand
 * action, turns to face the cow and plays a staged milking sequence with a bucket attached.
 * onEnter picks milkSlot and queues commands, and WaitCowAction and TurnToCowAction each hand over
 * to ThinkingAction. MilkAction plays milkAnimations by stage index, and stages 2 and 3 add to
 * milkProgress. finishMilking either queues the loop stage again or, once rain was seen or
 * progress passes 10, queues the end stage and EndAction. The bucket flags, the separate bucket
 * skeleton and the shared offset vector are changed by both the actions and Spine event listeners.
 */
package game.cow

import action.Action
import action.ClearIdle
import action.EndAction
import action.IdleAction
import action.SetOffsetAction
import action.SetRoute
import action.StandAction
import action.StartMilking
import action.ThinkingAction
import actor.CatActor
import app.farm.DirectionalSpineActor
import event.EventBus
import geom.Vector2
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import util.DirectionUtil
import yo.nativeland.village.cow.CowScript
import yo.nativeland.village.cow.ScriptCowController
import kotlin.math.exp
import kotlin.math.min

class GrandmaMilkCow constructor(controller: CowController, actor: CatActor, flags: Int) :
    CowActorBase("grandma_milk_cow", controller, actor, flags), EventBus.EventListener<EventBus.CatEvent> {
    private var rained = false
    /**
     * Grows by each t passed to MilkAction.update in stages 2 and 3, and finishMilking compares it
     * against 10f.
     */
    private var milkProgress = 0f
    private var bucketRight = false
    private var bucketLeft = false
    private lateinit var bucketActor: CatActor
    var milkMode: String? = null
    private val milkAnimations = arrayOf("milk/start", "milk/start2", "milk/milk", "milk/milk2", "milk/end", "milk/end2")
    /**
     * Fixed at 0 or 1 for this instance and added to stage bases: 0/1 start, 2/3 loop, 4/5 end,
     * for example variant 1 gives stages 1, 3 and 5.
     */
    private val milkVariant = getRandom().nextInt(2)

    // Route node where the milking takes place
    var milkSlot: Int = 42
        private set
    private var bucketOffsetVector = Vector2(0f)

    init {
        setExclusive(true)
        // The factory casts the first command argument to the stage, so addCmd(MilkAction::class,
        // n) must pass an Int.
        getActionFactory().register(MilkAction::class) { args -> MilkAction(args[0] as Int) }
        getActionFactory().register(TurnToCowAction::class) { TurnToCowAction() }
        getActionFactory().register(WaitCowAction::class) { WaitCowAction() }
    }

    private fun getBucketSpine(): SpineObject = bucketActor.getSkeleton()

    private fun getCowActor(): CatActor = getLandscape().getCow()

    private fun getCowScript(): CowScript? {
        val script = getCowActor().getScript() as ScriptCowController?
        return script?.getCurrentScript() as? CowScript
    }

    /**
     * Both the cow's skeleton must be loaded and a CowScript must be running under its
     * ScriptCowController.
     */
    private fun isCowReady(): Boolean = getCowActor().getSkeleton().isLoaded() && getCowScript() != null

    /**
     * Both sides attach under the item name "bucket", so showing one side detaches the other, but
     * the other side's flag keeps its value; the left side sits at y +30 and the right side at y
     * -30.
     */
    private fun setLeftBucketVisible(visible: Boolean) {
        bucketLeft = visible
        if (visible) {
            detachItem("bucket")
            setSlotAttachment("bucket", "bucket")
            attachItem(0, 3, "bucket", null, 0f, 1f, Vector2(0f, 30f))
        } else {
            detachItem("bucket")
        }
    }

    private fun setRightBucketVisible(visible: Boolean) {
        bucketRight = visible
        if (visible) {
            detachItem("bucket")
            attachItem(0, 1, "bucket", null, 0f, 1f, Vector2(0f, -30f))
        } else {
            detachItem("bucket")
        }
    }

    /**
     * Milking clips run at the inverse of the speed multiplier, so a multiplier of 2 plays them at
     * half speed.
     */
    override fun animationSpeed(trackIndex: Int, animation: String): Float {
        return if (milkAnimations.contains(animation)) 1f / getSpeedMultiplier() else super.animationSpeed(trackIndex, animation)
    }

    override fun onPrepare() {
        super.onPrepare()
        // The bucket is a separate skeleton that starts on "empty" with a 0.25 default mix, so
        // later "filling" and "full" calls blend.
        this.bucketActor = loadSkeleton("bucket", "empty", 1f) {
            it.getSkeleton().setDefaultMix(0.25f)
            it.getSkeleton().setAnimation(0, "empty", false)
        }
        // Once the cow is initialised, a ScriptCowController is created and run if the cow has
        // none; with flag 2 or a cow that is not ready, it is put in state 2 before the init event
        // is posted with this request id.
        getLandscape().getCow().onInit { _ ->
            var script = getCowActor().getScript() as ScriptCowController?
            if (script == null) {
                script = ScriptCowController(getCowActor())
                getCowActor().runScript(script)
            }
            if (hasFlag(2) || !isCowReady()) {
                script.setState(2)
            }
            getEventDispatcher().post(EventBus.CatEvent("cow_init_milk", this, getRequestId()))
        }
    }

    override fun mapWalkAnimation(walkAnim: String, leaving: Boolean): String? {
        return when (walkAnim) {
            // The end clips turn into "rotation/0" when leaving and into null otherwise.
            this.milkAnimations[4], this.milkAnimations[5] ->
                if (leaving) "rotation/0" else null
            else -> super.mapWalkAnimation(walkAnim, leaving)
        }
    }

    override fun getMixDuration(cur: String, next: String): Float {
        // Start clips begin with no blend from the previous animation.
        if (listOf(milkAnimations[0], milkAnimations[1]).contains(next)) {
            return 0f
        }
        return super.getMixDuration(cur, next)
    }

    /**
     * Hides the bucket and unregisters the rain listener after the base disposal.
     */
    override fun dispose() {
        super.dispose()
        setRightBucketVisible(false)
        this.bucketActor.dispose()
        getEventDispatcher().remove(this)
    }

    // Horizontal bucket offset depends on the milking slot
    val bucketOffset: Vector2
        get() {
            // Each read writes only x into the same vector and returns it, so y written through
            // this getter in onEnter persists; for example slot 37 gives x 100 and slot 25 gives x
            // 0.
            bucketOffsetVector.values[0] = when (milkSlot) {
                37 -> 100f
                18 -> -100f
                42 -> 50f
                else -> 0f
            }
            return bucketOffsetVector
        }

    override fun onEvent(event: EventBus.CatEvent) {
        if (event.getType() == "rain") {
            rained = true
        }
    }

    override fun onEnter() {
        addCmd(CowActorBase.PrepareAction::class)

        // Places the actor at once: for slot 42, x is node x + 50 - 60, which is node x - 10.
        if (hasFlag(1)) {
            milkSlot = 42
            if (this.milkMode == "instant_milk") milkSlot = 18
            bucketOffset.values[1] = 0f
            val point = getRouteGraph().getNode(milkSlot).getPosition()
            actor.setWorldX(point.values[0] + bucketOffset.values[0] + -60f)
            actor.setWorldZ(point.values[1] + bucketOffset.values[1])
        } else if (hasFlag(2) || !isCowReady()) {
            milkSlot = 25
            bucketOffset.values[1] = 10f
            addCmd(IdleAction::class)
            addCmd(DirectionalSpineActor.SideAction::class, if (milkSlot == 37) 1 else 0)
            addCmd(SetOffsetAction::class, bucketOffset.values[0], 0f)
            addCmd(SetRoute::class, milkSlot, true)
            addCmd(ClearIdle::class)
        } else {
            // The cow's x is compared with the midpoint of nodes 15 and 11: a cow left of it gives
            // slot 37 and side 1, otherwise slot 42.
            val averageX =
                (getRouteGraph().getNode(15).getPosition().values[0] + getRouteGraph().getNode(11).getPosition().values[0]) / 2f
            milkSlot = if (getCowActor().getWorldX() < averageX) 37 else 42
            bucketOffset.values[1] = 0f
            addCmd(IdleAction::class)
            addCmd(DirectionalSpineActor.SideAction::class, if (milkSlot == 37) 1 else 0)
            addCmd(SetOffsetAction::class, bucketOffset.values[0], 0f)
            addCmd(SetRoute::class, milkSlot, true)
            addCmd(ClearIdle::class)
        }

        // Instant mode starts directly at loop stage 3 and skips the start clip whose "on" event
        // would show the left bucket, so it shows the left bucket here.
        if (this.milkMode == "instant_milk") {
            addCmd(WaitCowAction::class)
            addCmd(TurnToCowAction::class)
            addCmd(MilkAction::class, 3)
            setRightBucketVisible(false)
            setLeftBucketVisible(true)
        } else {
            addCmd(WaitCowAction::class)
            addCmd(TurnToCowAction::class)
            addCmd(MilkAction::class, milkVariant)
            setRightBucketVisible(true)
        }

        super.onEnter()
        getEventDispatcher().register("rain", this)
    }

    override fun update(elapsedMs: Long) {
        super.update(elapsedMs)
        val boundaryY = getCowActor().getWorldZ() - 1f
        // Ease back to just in front of the cow when past it
        if (actor.getWorldZ() > boundaryY) {
            // The step is capped at 0.05 s, so at most exp(-0.5), about 0.61, of the overshoot
            // remains after one frame, and z velocity is zeroed so it does not push back.
            val dt = min(elapsedMs / 1000f, 0.05f)
            getVelocity().components[2] = 0f
            actor.setWorldZ(boundaryY + (actor.getWorldZ() - boundaryY) * exp(-dt * 10f))
        }
    }

    override fun finishMilking() {
        // Ends once rain was seen or progress exceeds 10; otherwise the loop stage is queued
        // again, so this is expected to be called after each loop.
        if (rained || milkProgress > 10f) {
            getEventDispatcher().post(EventBus.CatEvent("cow_finish_milk", this))
            addCmd(MilkAction::class, milkVariant + 4)
            addCmd(StartMilking::class, 2)
            addCmd(IdleAction::class)
            addCmd(DirectionalSpineActor.ReleaseAction::class)
            addCmd(EndAction::class)
        } else {
            if (this.milkMode == "instant_milk") {
                addCmd(MilkAction::class, 3)
            } else {
                addCmd(MilkAction::class, this.milkVariant + 2)
            }
        }
    }

    inner class MilkAction(private val stage: Int) : Action() {
        private val actionName = "action"

        override fun describe(): String = actionName

        override fun update(t: Float) {
            // Only the loop stages count toward finishing.
            if (this.stage == 2 || this.stage == 3) milkProgress += t

            advanceTrack(0, t) {
                // When the clip's track callback runs, end stages turn the actor away from the
                // cow, go idle and show the right bucket full.
                if (stage >= 4) {
                    setDirection(DirectionUtil.opposite(getDirection()))
                    playIdle()
                    setRightBucketVisible(true)
                    getBucketSpine().setAnimation(0, "full", false)
                } else if (stage <= 1) {
                    val entry = getBucketSpine().setAnimation(0, "filling", false)
                    // A time scale of duration/10 makes filling last 10 s, for example a 2 s clip
                    // at scale 0.2.
                    entry.setTimeScale(entry.getTrackDuration() / 10f)
                }
            }

            // During the start stages, x eases toward 60 units to the cow's side, -60 when the
            // cow's direction is 2, with exp(-t) of the gap left after each update.
            if (this.stage < 2) {
                val targetX =
                    getCowActor().getWorldX() + (if (getCowActor().getDirection() == 2) -60f else 60f)
                actor.setWorldX(targetX + (actor.getWorldX() - targetX) * exp(-t * 1f))
            }
        }

        override fun start() {
            // Loop clips play a random milking_1 to milking_3 sound on each "milk" event, start
            // clips swap the right bucket for the left on "on", and end clips hide the left bucket
            // on "off".
            val entry = playAnimation(0, this@GrandmaMilkCow.milkAnimations[this.stage], false)
            if (stage == 2 || stage == 3) {
                if (entry != null) entry.setListener { _, type, _, event ->
                    if (type == SpineTrackEntry.EVENT && event == "milk") setCurrentSound(
                        playSound("milking_${getRandom().nextInt(3) + 1}.ogg")
                    )
                }
            } else if (stage == 0 || stage == 1) {
                setRightBucketVisible(false)
                if (entry != null) entry.setListener { _, _, _, event -> if (event == "on") setLeftBucketVisible(true) }
            } else if ((stage == 4 || stage == 5) && entry != null) {
                entry.setListener { _, _, _, event -> if (event == "off") setLeftBucketVisible(false) }
            }
        }
    }

    inner class TurnToCowAction : Action() {
        private val actionName = "turnToCow"

        override fun describe(): String = actionName

        override fun start() {
            // When the actor faces a different way from the cow, it flips and plays a turn, and
            // ThinkingAction is set through the main thread after idling; otherwise it is set at
            // once.
            if (getCowActor().getDirection() != getDirection()) {
                setDirection(DirectionUtil.opposite(getDirection()))
                playTurn(true, "walk/0") {
                    playIdle()
                    getLandscapeState().getMainThread().post {
                        setAction(ThinkingAction::class)
                    }
                }
            } else setAction(ThinkingAction::class)
        }
    }

    inner class WaitCowAction : Action() {
        private val actionName = "waitCow"

        override fun describe(): String = actionName

        override fun start() = Unit

        /**
         * Polls on every update until the cow's skeleton is loaded and its script's current action
         * is StandAction.
         */
        override fun update(dt: Float) {
            val script = getCowScript()
            if (getCowActor().getSkeleton().isLoaded() && script != null && script.getCurrentActionClass() == StandAction::class) {
                setAction(ThinkingAction::class)
            }
        }
    }

    companion object
}
