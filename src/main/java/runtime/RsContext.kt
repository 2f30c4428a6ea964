package runtime

import rs.core.thread.ThreadController

/** The thread registry: the main (model) thread and the render (GL) thread. */
object RsContext {
    private val main = ThreadController("main")
    private val render = ThreadController("render")

    fun mainThread(): ThreadController = main

    fun threadController(): ThreadController? = render
}
