package action

/** Stands idle for one to two seconds. */
open class IdleAction : Action() {
    private var left = 0f

    override fun describe() = "idle"

    /** The seconds to stand, drawn at the start. */
    protected open fun duration() = 1f + character.randomSource.nextFloat()

    override fun start() {
        left = duration()
        character.playIdle()
    }

    override fun update(dt: Float) {
        left -= dt
        if (left <= 0f) finish()
    }
}
