package interaction

import app.farm.Actor
import app.farm.DirectionalSpineActor
import app.farm.Human
import app.villager.VillagerBehavior

/**
 * A villager's time with a human (the partner, the human's scene) on the bench: the villager turns
 * to the partner, and after DURATION seconds together the interaction is finished.
 */
class InteractionController(private val behavior: VillagerBehavior, private val partner: Actor, val human: Human) {
    private var time = 0f
    var isFinished = false
        private set

    fun update(dt: Float) {
        if (time == 0f) (partner as? DirectionalSpineActor)?.let {
            behavior.setDirection(if (it.actor.worldX > behavior.actor.worldX) 2 else 1)
        }
        time += dt
        if (time >= DURATION) isFinished = true
    }

    companion object {
        const val DURATION = 10f
    }
}
