package action

/** Stands idle for one to two seconds. */
open class IdleAction : Action() {
    private var left = 0f

    override fun describe() = "idle"

    override fun start() {
        left = 1f + character.lazyLoader.nextFloat()
        character.playIdle()
    }

    override fun update2(dt: Float) {
        left -= dt
        if (left <= 0f) finish()
    }
}
