package yo.nativeland.village.cow

import actor.CatActor
import event.EventBus
import rs.lib.mp.gl.actor.ActorController
import scripts.Script

/**
 * Runs the cow's script. "cow_init_milk" on the village bus holds the cow standing for milking;
 * "cow_finish_milk" or state 2 releases it.
 */
class ScriptCowController(cow: CatActor) : ActorController(cow), EventBus.EventListener<EventBus.CatEvent> {
    private val script = CowScript(cow)
    private val bus = cow.landscapeView.getLandscape().getVillage().eventBus

    fun getCurrentScript(): Script? = currentScript

    /** 1 = held standing, 2 = released. */
    fun setState(state: Int) {
        script.setHeld(state == 1)
    }

    override fun onStart() {
        bus.subscribe("cow_init_milk", this)
        bus.subscribe("cow_finish_milk", this)
        startScript(script, null)
    }

    override fun onFinish() {
        bus.unsubscribe(this)
    }

    override fun onEvent(event: EventBus.CatEvent) {
        setState(if (event.type == "cow_init_milk") 1 else 2)
    }
}
