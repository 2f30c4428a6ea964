package rs.core.thread

import android.os.Handler
import android.os.Looper

/**
 * Runs posted work on its thread in FIFO order, never inline. Here one Looper runs everything: the
 * main and the render controller both post to the main Looper.
 */
class ThreadController(private val name: String) {
    private val handler = Handler(Looper.getMainLooper())

    fun post(block: () -> Unit) {
        handler.post { block() }
    }

    /** Runs the block after the next frame. */
    fun postLater(block: () -> Unit) {
        handler.postDelayed({ block() }, FRAME_MS)
    }

    fun isCurrentThread(): Boolean = handler.looper.thread === Thread.currentThread()

    fun assertMain() {
        check(isCurrentThread()) { "$name thread expected, called on ${Thread.currentThread().name}" }
    }

    fun checkThread() = assertMain()

    private companion object {
        const val FRAME_MS = 16L
    }
}
