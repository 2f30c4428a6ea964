/*
 * Gives the main thread's ThreadController, as RsContext supplies it.
 */
package common

import rs.core.thread.ThreadController
import runtime.RsContext

object MainThread {
    fun getThreadController(): ThreadController = RsContext.mainThread()
}
