package update

import rs.core.task.Task

/** Fetches the store's update offer into [info], then finishes. */
class UpdateInfoTask(private val fetch: () -> UpdateInfo) : Task() {
    var info: UpdateInfo? = null
        private set

    override fun doStart() {
        info = fetch()
        done()
    }
}
