package action

import geom.Vector3

/** Stops the actor where it is, idle. */
class StopMoving : Action() {
    override fun describe() = "stopMoving"

    override fun start() {
        character.velocity = Vector3(0f)
        character.playIdle()
        finish()
    }
}
