package action

import app.farm.DirectionalSpineActor

/** Sets the actor running after [target]. */
class Chase(private val target: DirectionalSpineActor) : Action() {
    override fun describe() = "chase(${target.name})"

    override fun start() {
        character.moveMode = "run"
        finish()
    }
}
