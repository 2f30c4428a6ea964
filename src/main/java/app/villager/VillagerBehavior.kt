package app.villager

import action.Action
import action.IdleAction
import action.PlayAnimationAction
import actor.CatActor
import app.farm.DirectionalSpineActor
import event.EventBus
import interaction.InteractionController

/**
 * A villager's behaviour. Its setup is onStart (then the queue starts); when the queue runs dry,
 * setupTasks queues more. It hears the village events it subscribes to through handleEvent.
 */
abstract class VillagerBehavior(actor: CatActor) : DirectionalSpineActor("villager", actor, 0),
    EventBus.EventListener<EventBus.CatEvent> {
    /** The villager is hidden when the behaviour ends; else it stands idle where it is. */
    var disappearOnFinish = true

    /** The joint task with a human; ticked with the villager, dropped when it is done. */
    var interactionController: InteractionController? = null
    private var moving = false
    private var anchor = 0

    override fun initialize() {
        onStart()
        startQueue()
    }

    open fun onStart() {}
    override fun onSetup() = setupTasks()
    open fun setupTasks() {}

    /** The joint task ended. */
    open fun onTaskEnd() {}

    override fun onEvent(event: EventBus.CatEvent) = handleEvent(event)
    open fun handleEvent(event: EventBus.CatEvent) {}

    override fun end() {
        if (disappearOnFinish) actor.setVisible(false) else playIdle()
        super.end()
    }

    fun clearTracks() = spine.state.clearTracks()

    override fun doTick(dt: Long) {
        super.doTick(dt)
        val c = interactionController ?: return
        c.update(dt / 1000f)
        if (c.isFinished) {
            interactionController = null
            onTaskEnd()
        }
    }

    class SetMoving(private val moving: Boolean) : Action() {
        override fun describe() = "setMoving($moving)"
        override fun start() {
            (character as VillagerBehavior).moving = moving
            finish()
        }
    }

    /** Sets the seat anchor (index of the spot on the bench). */
    class SetAnchor(private val anchor: Int) : Action() {
        override fun describe() = "setAnchor($anchor)"
        override fun start() {
            (character as VillagerBehavior).anchor = anchor
            finish()
        }
    }

    class Idle : IdleAction()

    /** Plays seated pose [pose] (0 = the default one). */
    class SetPose(pose: Int) : PlayAnimationAction("idle/seat_" + if (pose == 0) "default" else "$pose")
}
