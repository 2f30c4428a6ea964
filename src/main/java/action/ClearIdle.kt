package action

import geom.Vector3

/** Stops the actor and its automatic idle/walk clip, so the next clips play as queued. */
open class ClearIdle : Action() {
    override fun describe() = "clearIdle"

    override fun start() {
        character.autoIdle = false
        character.velocity = Vector3(0f)
        finish()
    }
}
