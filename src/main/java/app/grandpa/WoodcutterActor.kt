/*
 * Scripts a woodcutting visit. init places the actor hidden near node 2, then either jumps it to
 * node 35 (flag 1) or walks it in from node 2 to node 35. It then queues a run of chop commands
 * whose count and pauses depend on mood energy and level, followed by finish, collect, a state
 * change and the walk back. ChopAction plays one chop clip on track 0 and a sound on each "snd"
 * event. CollectAction plays the collect clip and attaches the "firewood" child. A "rain" event
 * strips every queued animation and chop command, leaving collect and the walk out.
 */
package app.grandpa

import app.farm.ActorHelper
import action.Action
import action.EndAction
import action.IdleAction
import action.MoveAction
import action.PlayAnimationAction
import i5.Clock
import event.EventBus
import mood.Mood
import geom.Vector2
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import actor.CatActor
import kotlin.math.sqrt
import kotlin.random.Random

class WoodcutterActor(
    controller: ActorController,
    actor: CatActor,
    private val mood: Mood,
    flags: Int = 0,
) : GrandpaActor("grandpa_woodcutter", controller, actor, flags), EventBus.EventListener<Any> {

    /**
     * Indexed by init: 0 start, 1 finish, 2 sweat.
     */
    private val animations = arrayOf(
        "woodcutter/choop_wood_start",
        "woodcutter/choop_wood_finish",
        "woodcutter/choop_sweat"
    )

    /**
     * The inverse of the speed multiplier, so a multiplier of 2 gives 0.5.
     */
    private val choopScale = 1 / getSpeedMultiplier()

    init {
        // Registered in the constructor so that the addCmdOfClass calls in init can build these
        // classes. The ChopAction factory expects the arguments in the order animation name, then
        // sound name.
        getCmdFactory().register(CollectAction::class) { CollectAction() }
        getCmdFactory().register(ChopAction::class) { ChopAction(it[0] as String, it[1] as String) }
    }

    /**
     * Only these three clips are rescaled; "choop_wood_fail_2", the idle clip, start, finish and
     * sweat use the base scale.
     */
    override fun getSpeedScale(track: Int, animation: String): Float {
        when (animation) {
            "woodcutter/choop_wood",
            "woodcutter/choop_wood_fail",
            "woodcutter/choop_wood_collect",
            -> return choopScale
            else -> return super.getSpeedScale(track, animation)
        }
    }

    override fun createChild() {
        super.createChild()
        val b = CatActor(landscape)
        b.setVisible(false)
        b.name = "firewood"
        b.setAtlasPath("grandpa")
        b.setSkeletonPath("grandpa")
        b.setSkeletonFiles(arrayOf("firewood.skel"))
        b.setAnimationName("animation")
        b.scale = 1.0f
        b.onLoaded { this.addActorToScene(b, it) }
    }

    override fun resolveWalkAnimation(animation: String, leaving: Boolean): String? {
        // Finish and collect always walk with "rotation/0", whatever leaving says.
        return if ((animation == "woodcutter/choop_wood_finish")
            || (animation == "woodcutter/choop_wood_collect")) {
            "rotation/0"
        } else super.resolveWalkAnimation(animation, leaving)
    }

    private fun addActorToScene(
        actor: CatActor,
        loaded: CatActor,
    ) {
        val landscape = landscapeState
        if (!landscape.isDisposed) {
            landscape.getContainer().addChild(actor)
        }
    }

    fun onRain(e: EventBus.CatEvent) {
        if (e.eventName() != "rain") return
        // ChopAction extends PlayAnimationAction, so the first test already matches it. The finish
        // clip is removed too, while CollectAction and the movement commands stay.
        removeCmd { it is PlayAnimationAction || it is ChopAction }
    }

    override fun unregister() {
        super.unregister()
        eventDispatcher.unsubscribe(this)
        // Removes the firewood child that CollectAction attaches.
        detachChild("firewood")
    }

    override fun init() {
        // The actor starts invisible at node 2, offset by 2 on the Z axis.
        val position = routeGraph.getNode(2).getPosition()
        actor.setWorldX(position.coords()[0])
        actor.setWorldZ(position.coords()[1] + 2.0f)
        actor.setVisible(false)
        addCmdOfClass(GrandpaActor.GrandpaCmd::class)
        addCmdOfClass(GrandpaActor.GrandpaFinishCmd::class)
        if (hasFlag(1)) {
            val position2 = routeGraph.getNode(35).getPosition()
            actor.setWorldX(position2.coords()[0])
            actor.setWorldZ(position2.coords()[1])
        } else {
            addCmdOfClass(IdleAction::class)
            addCmdOfClass(ActorHelper.EnterCmd::class, 0)
            if (mood.wantsToGreet() && !isAvoidingCrowds) {
                addCmdOfClass(GrandpaActor.GrandpaHelloCmd::class)
            }
            // The non-flagged path walks from node 2 to node 35, where the flagged path places the
            // actor directly.
            addRouteSegments(2, 35)
        }
        addCmdOfClass(PlayAnimationAction::class, animations[0])
        // Seeded from the clock, so the chop pattern differs from one visit to the next.
        val random = Random(Clock.now())
        // Energy 0.3 gives 5.4, truncated to 5 and raised to the minimum of 8; energy 1 gives 18.
        val woodPieces = (mood.energy() * 18).toInt().coerceAtLeast(8)
        for (i in 0..<woodPieces) {
            // nextInt(0, 5) yields 0 to 4, so each fail variant has a 1/5 chance and a normal chop
            // has 3/5.
            when (random.nextInt(0, 5)) {
                0 -> addCmdOfClass(ChopAction::class, "woodcutter/choop_wood_fail", "chop_fail.ogg")
                1 -> addCmdOfClass(ChopAction::class, "woodcutter/choop_wood_fail_2", "chop_fail.ogg")
                else -> {
                    addCmdOfClass(ChopAction::class, "woodcutter/choop_wood", "chop.ogg")
                    // && binds tighter than ||, so level 1 always adds the idle clip and level 2
                    // adds it with a 33% chance.
                    if (mood.level() == 1 || mood.level() == 2 && random.nextFloat() < 0.33f) {
                        addCmdOfClass(PlayAnimationAction::class, "woodcutter/choop_wood_idle")
                    }
                }
            }
            // The sweat chance falls with energy: energy 0 gives 0.5, energy 0.75 gives 0.25 and
            // energy 1 gives 0.
            val p = 0.5f * sqrt(1 - mood.energy())
            if (random.nextFloat() < p) {
                addCmdOfClass(PlayAnimationAction::class, animations[2])
            }
        }
        addCmdOfClass(PlayAnimationAction::class, animations[1])
        addCmdOfClass(CollectAction::class)
        // Comes after CollectAction, so the state changes only once the firewood is attached.
        addCmdOfClass(ActorHelper.SetStateCmd::class, 1)
        addRouteSegments(35, 2)
        addCmdOfClass(MoveAction::class, 2, MoveAction.MoveType.MOVE)
        addCmdOfClass(IdleAction::class)
        addCmdOfClass(ActorHelper.LeaveCmd::class)
        addCmdOfClass(EndAction::class)

        super.init()
        eventDispatcher.subscribe("rain", this)
    }

    /**
     * Left empty, so nothing extra is queued here; init builds the whole schedule.
     */
    override fun addInitialTasks() {
    }

    override fun onEvent(e: Any) {
        // e must be an EventBus.CatEvent; any other type makes the cast throw.
        onRain(e as EventBus.CatEvent)
    }

    /**
     * Plays the collect clip on track 0 and attaches the firewood through the doTrack callback.
     */
    inner class CollectAction : Action() {
        private val label = "collect"

        override fun describe(): String = label

        override fun start() {
            this@WoodcutterActor.playAnimation(0, "woodcutter/choop_wood_collect", false)
        }

        override fun update(dt: Float) {
            // doTrack drives track 0 with dt; collectWood runs only through its callback.
            doTrack(0, dt) {
                collectWood()
            }
        }

        private fun collectWood() {
            // Attaches the "firewood" child, the one that unregister detaches.
            this@WoodcutterActor.attachChild(0, 2, "firewood", null, 0.0f, 1.0f,
                Vector2(0.0f), Vector2(-10.0f, -91.0f), 0.5f)
        }
    }

    /**
     * Overrides start so that it can hook the track listener, passing the clip name both to the
     * base class and to its own playAnimation call.
     */
    inner class ChopAction(private val animationName: String, private val soundName: String) : PlayAnimationAction(animationName) {
        override fun start() {
            // playAnimation can return null, in which case no listener is set and no sound plays.
            val track = this@WoodcutterActor.playAnimation(0, animationName, false)
            track?.setListener { state, type, trackEntry, event -> processEvent(state, type, trackEntry, event) }
        }

        // Plays the chop sound when the animation fires its "snd" event
        private fun processEvent(state: SpineAnimationState, type: Int, trackEntry: SpineTrackEntry, event: String) {
            // Only user events (type 5) count; completions are ignored.
            if (type != SpineTrackEntry.EVENT) return
            // Sound plays only for events named "snd", so one clip can trigger it several times.
            if (event != "snd") return

            // The sound handle goes to trackSound.
            this@WoodcutterActor.trackSound(this@WoodcutterActor.playSound(soundName))
        }
    }

    companion object
}
