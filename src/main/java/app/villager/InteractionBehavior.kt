/*
 * Keeps a cat beside a human by asking, over the event dispatcher, for an interaction partner
 * until elapsed reaches 30. requestInteraction posts interaction_request and reads
 * interactionResult and partner, which handleEvent fills from an interaction_response; a result of
 * 1 creates an InteractionController. The subscription to responses lasts from onEnable to
 * onDisable.
 */
package app.villager

import app.farm.Actor
import app.farm.Human
import event.EventBus.CatEvent
import interaction.InteractionController
import actor.CatActor

class InteractionBehavior(actor: CatActor, private val human: Human) : VillagerBehavior(actor) {

    private var interactionResult: Int = 0
    private var partner: Actor? = null

    init {
        disappearOnFinish = false
    }

    private fun requestInteraction(): Boolean {
        // The result is read right after post returns, so only a response handled before then
        // counts; resetting it first keeps an earlier round's value from being taken as
        // acceptance.
        interactionResult = 0
        eventDispatcher.post(CatEvent("interaction_request", this, flags))
        if (interactionResult == 1) {
            // checkNotNull throws if a result of 1 arrived without a sender.
            interactionController = InteractionController(this, checkNotNull(partner), human)
        }
        // This also returns true when a controller already exists from an earlier call.
        return interactionController != null
    }

    private fun waitRandomTime() {
        // Whole seconds from nextInt(10, 20), scaled to milliseconds.
        val wait = (randomSource.nextInt(10, 20) * 1000L).toInt()
        addCmdOfClass(WaitTask::class, wait)
    }

    fun getHuman(): Human {
        return human
    }

    override fun onEnable() {
        super.onEnable()
        eventDispatcher.subscribe("interaction_response", this)
    }

    override fun onDisable() {
        super.onDisable()
        eventDispatcher.unsubscribe("interaction_response", this)
    }

    override fun onStart() {
        direction = actor.getDirection()
        actor.visible = true
    }

    override fun setupTasks() {
        if (elapsed >= 30f) {
            end()
            return
        }
        if (requestInteraction()) return
        waitRandomTime()
    }

    override fun onTaskEnd() {
        waitRandomTime()
    }

    override fun handleEvent(event: CatEvent) {
        // checkThread runs before any handling, so every event must arrive on the thread the
        // landscape's controller expects.
        landscape.getContext().getThreadController().checkThread()
        super.handleEvent(event)
        if (event.type == "interaction_response") {
            interactionResult = event.result
            partner = event.sender
        }
    }

}
