/*
 * Hands out the main thread's controller, as RsContext reports it.
 */
package thread

import rs.core.thread.ThreadController
import runtime.RsContext

object ThreadUtils {
    fun getMainThread(): ThreadController = RsContext.mainThread()
}
