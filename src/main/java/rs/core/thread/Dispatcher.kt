package rs.core.thread

/** The render side's frame dispatcher: work deferred through it runs on later frames. */
class Dispatcher(thread: ThreadController) {
    private val deferrer = Deferrer(thread)

    fun deferrer(): Deferrer = deferrer
}

/**
 * Runs deferred blocks on a later frame of [thread]. begin() opens a batch: blocks deferred while
 * it is open run together on the next frame; without a batch each block gets its own next frame.
 */
class Deferrer(private val thread: ThreadController) {
    private var batch: ArrayList<() -> Unit>? = null

    fun begin() {
        if (batch != null) return
        val b = ArrayList<() -> Unit>()
        batch = b
        thread.postLater {
            batch = null
            b.forEach { it() }
        }
    }

    fun defer(block: () -> Unit) {
        batch?.add(block) ?: thread.postLater(block)
    }
}
