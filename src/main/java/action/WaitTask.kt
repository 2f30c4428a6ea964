/*
 * Finishes after ms milliseconds: each update adds the tick's seconds, times 1000, to waited.
 */
package action

/** Waits [ms] milliseconds. */
class WaitTask(private val ms: Int) : Action() {
    private var waited = 0f

    override fun describe() = "wait($ms)"

    override fun start() {}

    override fun update(dt: Float) {
        waited += dt * 1000f
        if (waited >= ms) finish()
    }
}
