/*
 * Queues a scripted visit for a grandpa actor and ends it early when rain arrives. init either
 * places the actor directly (flag 1) or walks it in along a randomly chosen node pair, then queues
 * the shaman start, idle and dance clips with the "buben" child attached. createChild builds that
 * child hidden and adds it to the landscape container once it loads. After init subscribes, a
 * "rain" event that arrives during a shaman clip replaces the queue with finish, joy, wait, idle,
 * leave and end, and improves mood by 0.5.
 */
package app.grandpa

import app.farm.ActorHelper
import action.EndAction
import action.IdleAction
import action.MoveAction
import action.PlayAnimationAction
import action.SetOffsetAction
import action.WaitCmd
import event.EventBus
import mood.Mood
import geom.Vector2
import actor.CatActor

class ShamanActor(
    controller: ActorController,
    actor: CatActor,
    private val mood: Mood,
    flags: Int = 0,
) : GrandpaActor("grandpa_shaman", controller, actor, flags), EventBus.EventListener<Any> {
    /**
     * Fixed at construction: a speed multiplier of 2 gives 0.5.
     */
    private val scaleFactor: Float = 1 / getSpeedMultiplier()

    /**
     * Order matters, because other methods index it: 0 start, 1 finish, 2 idle, 3 dance, 4 joy
     * jump.
     */
    private val animations = arrayOf(
        "schaman/start",
        "schaman/finish",
        "schaman/idle",
        "schaman/dance",
        "joy/joy_jump"
    )

    /**
     * Every name in animations, including the joy jump, gets scaleFactor; all other clips fall
     * through to the base scale.
     */
    override fun getSpeedScale(track: Int, animation: String): Float {
        for (a in animations) {
            if (a == animation) return scaleFactor
        }
        return super.getSpeedScale(track, animation)
    }

    override fun createChild() {
        super.createChild()
        // The child starts hidden and joins the scene only from the load callback below.
        val b = CatActor(landscape)
        b.setVisible(false)
        b.name = "buben"
        b.setAtlasPath("grandpa")
        b.setSkeletonPath("grandpa")
        b.setSkeletonFiles(arrayOf("buben.skel"))
        b.setAnimationName("animation")
        b.scale = 1.0f
        b.onLoaded { this.addActorToScene(b, it) }
    }

    override fun resolveWalkAnimation(animation: String, leaving: Boolean): String? {
        if (animation in animations) {
            // Shaman animations walk with "rotation/0" only when leaving; otherwise null is
            // returned.
            return if (leaving) "rotation/0" else null
        }
        return super.resolveWalkAnimation(animation, leaving)
    }

    private fun addActorToScene(
        actor: CatActor,
        loaded: CatActor,
    ) {
        val landscape = landscapeState
        // Skips adding the child if the landscape was disposed before loading finished.
        if (!landscape.isDisposed) {
            landscape.getContainer().addChild(actor)
        }
    }

    fun onRain(e: EventBus.CatEvent) {
        // onEvent forwards every event here, so anything other than "rain" is dropped.
        if (e.eventName() != "rain") return
        // Rain only matters while track 0 is playing one of the shaman clips, not while walking
        // in.
        val actionName = trackAnimations[0]
        if (actionName !in animations) return
        // Dropping the rest of the queue makes the finish sequence run next instead of after the
        // remaining dance clips.
        clearCmds()
        addCmdOfClass(PlayAnimationAction::class, animations[1])
        addCmdOfClass(PlayAnimationAction::class, animations[4])
        addCmdOfClass(WaitCmd::class, 2)
        addCmdOfClass(IdleAction::class)
        addCmdOfClass(ActorHelper.LeaveCmd::class)
        addCmdOfClass(EndAction::class)
        // Mood improves once for each rain event that passes both guards.
        mood.improve(0.5f)
    }

    override fun unregister() {
        super.unregister()
        // After the base teardown the shaman stops receiving rain events.
        eventDispatcher.unsubscribe(this)
    }

    override fun init() {
        // Route pairs: key is the far node, value is the node the shaman starts from
        val routeEntry = mapOf(2 to 0, 3 to 1).entries.random()
        // vrandom lies in [0.4, 0.6).
        val vrandom = 0.4f + 0.2f * randomSource.nextFloat()
        // finishPoint is (start node minus far node) times vrandom: start (0,0), far (10,0) and
        // vrandom 0.5 give (-5,0).
        val finishPoint = routeGraph.getNode(routeEntry.value).getPosition()
            .minus(routeGraph.getNode(routeEntry.key).getPosition()).times(vrandom)
        addCmdOfClass(GrandpaActor.GrandpaCmd::class)
        addCmdOfClass(GrandpaActor.GrandpaFinishCmd::class)
        if (hasFlag(1)) {
            // With the example numbers, the actor is placed at (0,0) minus (-5,0), which is (5,0),
            // partway toward the far node.
            val point = routeGraph.getNode(routeEntry.value).getPosition().minus(finishPoint)
            actor.setWorldX(point.coords()[0])
            actor.setWorldZ(point.coords()[1])
        } else {
            addCmdOfClass(IdleAction::class)
            addCmdOfClass(ActorHelper.EnterCmd::class, 0)
            if (mood.wantsToGreet() && !isAvoidingCrowds) {
                addCmdOfClass(GrandpaActor.GrandpaHelloCmd::class)
            }
            // Starting from node 1 first moves the actor to node 3.
            if (routeEntry.value == 1) {
                addCmdOfClass(MoveAction::class, 3, MoveAction.MoveType.MOVE)
            }
            // The negated finishPoint, (5,0) in the example, is the same displacement that the
            // flagged path uses for direct placement.
            addCmdOfClass(SetOffsetAction::class, finishPoint.times(-1f))
            addCmdOfClass(MoveAction::class, routeEntry.value, MoveAction.MoveType.MOVE_OFFSET)
        }
        addCmdOfClass(PlayAnimationAction::class, animations[0])
        addCmdOfClass(PlayAnimationAction::class, animations[2])
        addCmdOfClass(PlayAnimationAction::class, animations[3])
        // A second idle clip is queued half of the time.
        if (randomSource.nextBoolean()) {
            addCmdOfClass(PlayAnimationAction::class, animations[2])
        }
        setCarryingItem(true)
        attachChild(1, 0, "buben", null, 0.0f, 1.0f, Vector2(0.0f, -25.0f))
        super.init()
        // Subscribed only after the command queue is built; unregister removes the subscription.
        eventDispatcher.subscribe("rain", this)
    }

    /**
     * Queues the finish sequence that onRain uses, without the joy jump or the mood change.
     */
    override fun addInitialTasks() {
        addCmdOfClass(PlayAnimationAction::class, animations[1])
        addCmdOfClass(WaitCmd::class, 2)
        addCmdOfClass(IdleAction::class)
        addCmdOfClass(ActorHelper.LeaveCmd::class)
        addCmdOfClass(EndAction::class)
    }

    override fun onEvent(e: Any) {
        // e must be an EventBus.CatEvent; any other type makes the cast throw.
        onRain(e as EventBus.CatEvent)
    }

    companion object
}
