package app.grandpa

import action.Action
import action.PlayAnimationAction
import actor.CatActor
import app.farm.ActorHelper
import app.farm.DirectionalSpineActor
import geom.Vector2
import geom.Vector3

/**
 * A grandpa scene. Its setup runs init -> addCommands -> setupTasks, which adds the initial tasks
 * and ends in finishSetup (starting the queue); when the queue runs dry, onSetup -> addIdleTasks
 * -> chooseBehavior. Each tick ends with afterTick.
 */
abstract class GrandpaActor(name: String, val controller: Controller, actor: CatActor, flags: Int) :
    DirectionalSpineActor(name, actor, flags) {
    /** Where the scene has got to (1 = the wood is collected). */
    var sceneState = 0

    /** Added to the spot the actor is placed at. */
    val originOffset = Vector2()

    /** The scene reached its goal; the actor may still have steps to go. */
    var isCompleted = false
        private set
    private var carrying = false
    private var rested = false
    /** The figures whose slot holds this actor's skeleton, each with the offset it hangs at. */
    private val hosts = HashMap<String, Pair<CatActor, Vector2>>()

    override fun initialize() = init()
    open fun init() = addCommands()
    open fun addCommands() = setupTasks()
    open fun setupTasks() {
        addInitialTasks()
        finishSetup()
    }

    /** The last commands of the setup (overrides needn't call super). */
    open fun addInitialTasks() {}
    fun finishSetup() = startQueue()

    override fun onSetup() = addIdleTasks()
    open fun addIdleTasks() = chooseBehavior()
    open fun chooseBehavior() {}

    override fun doTick(dt: Long) {
        super.doTick(dt)
        followHosts()
        afterTick(dt)
    }

    open fun afterTick(dtMs: Long) {}

    /** Grandpa has had his rest in this scene; the optional rest or greeting step is then left out. */
    fun hasRested() = rested
    fun isBusy() = rested
    val isAvoidingCrowds: Boolean get() = rested

    fun setCarryingItem(b: Boolean) { carrying = b }

    fun completeScript() { isCompleted = true }

    /**
     * Hangs this actor's skeleton in the slot of the figure named hostName ("pig": the village pig),
     * at the offset (offsetX, offsetY); until removeAttachment the two move as one.
     */
    fun registerAttachment(
        slot: String, attachment: String, f1: Float, f2: Float, f3: Float, f4: Float, f5: Float, offsetX: Float,
        offsetY: Float, f8: Float, flag: Boolean, hostName: String
    ) {
        val h = host(hostName)
        h.spine.attachSkeletonToSlot(slot, attachment, f1, f2, f3, f4, f5, offsetX, offsetY, f8, flag, spine)
        hosts["$hostName/$slot"] = h to Vector2(offsetX, offsetY)
    }

    fun removeAttachment(hostName: String, slot: String) {
        host(hostName).spine.removeSkeletonFromSlot(slot)
        hosts.remove("$hostName/$slot")
    }

    /** Each host keeps to this actor's place, less the offset (mirrored by the facing), and faces its way. */
    private fun followHosts() {
        val sign = if (actor.getDirection() == 2) 1f else -1f
        for ((h, o) in hosts.values) {
            h.setDirection(actor.getDirection())
            h.setWorldPosition(Vector3(actor.worldX - o.x() * sign, actor.getWorldY() - o.y(), actor.worldZ))
        }
    }

    private fun host(name: String): CatActor =
        if (name == "pig") landscapeState.pigActor else container.getChildByName(name) as CatActor

    /** Waits until the actor's skeletons are loaded. */
    open class Init : Action() {
        override fun describe() = "init"
        override fun start() {}
        override fun update(dt: Float) {
            if (character.isLoaded()) finish()
        }
    }

    class IdleTask : Init()
    class GrandpaCmd : Init()
    class PrepareAction : Init()

    /** Readies the actor (prepareActor). */
    open class Prepare : Action() {
        override fun describe() = "prepare"
        override fun start() {
            character.prepareActor()
            finish()
        }
    }

    class StandTask : Prepare()
    class GrandpaFinishCmd : Prepare()
    class ScratchAction : Prepare()

    /** The optional rest: a short clip; grandpa counts as rested. */
    open class RestTask : PlayAnimationAction("mini_scene/rest") {
        override fun start() {
            (character as GrandpaActor).rested = true
            super.start()
        }
    }

    class GrandpaHelloCmd : RestTask()
    class SyncAction : RestTask()
    class HideTask : PlayAnimationAction("rain/hide")
    class SleepTask : PlayAnimationAction("rain/sleep")
    class StopAction(door: Int) : ActorHelper.EnterCmd(door)
    class ResetAction : ReleaseAction()
    class TurnAction(side: Int) : SideAction(side)
}
