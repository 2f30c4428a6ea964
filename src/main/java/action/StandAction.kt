package action

import geom.Vector3

/** Stands still, idle, for two to five seconds. */
open class StandAction : Action() {
    private var left = 0f

    override fun describe() = "stand"

    override fun start() {
        left = 2f + 3f * character.lazyLoader.nextFloat()
        character.velocity = Vector3(0f)
        character.playIdle()
    }

    override fun update2(dt: Float) {
        left -= dt
        if (left <= 0f) finish()
    }
}

class StandStillAction : StandAction()
