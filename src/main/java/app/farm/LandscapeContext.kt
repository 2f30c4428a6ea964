package app.farm

import rs.core.thread.ThreadController

/** What the village's actors run on: the frame ticker and the landscape thread. */
class LandscapeContext(val ticker: Ticker, private val thread: ThreadController) {
    fun getThreadController(): ThreadController = thread
}
