package action

import geom.Vector3

/** Stands still, idle, for two to five seconds. */
open class StandAction : IdleAction() {
    override fun describe() = "stand"

    override fun duration() = 2f + 3f * character.randomSource.nextFloat()

    override fun start() {
        character.velocity = Vector3(0f)
        super.start()
    }
}

class StandStillAction : StandAction()
