/*
 * Gives the main thread's controller, taken from the runtime context.
 */
package platform

import rs.core.thread.ThreadController
import runtime.RsContext

object Threads {
    fun main(): ThreadController = RsContext.mainThread()
}
