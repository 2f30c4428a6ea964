package i5

import android.os.SystemClock
import rs.core.thread.ThreadController
import runtime.RsContext

object Platform {
    fun queue(): ThreadController = RsContext.mainThread()

    /** Monotonic milliseconds. */
    fun nowMs(): Long = SystemClock.uptimeMillis()

    /** Whether this platform supports the home location feature. */
    fun isSupported(): Boolean = true
}
