package rs.core.task

/**
 * Runs its children in parallel and finishes when all of them have finished, with the first
 * child error if any. Children may be added in doInit, or later while it runs.
 */
open class TaskGroup : Task() {
    private val children = ArrayList<Task>()
    private var running = false

    fun add(task: Task) {
        children.add(task)
        task.onFinishSignal.add { onChildFinish() }
        if (running) task.start()
    }

    override fun doStart() {
        running = true
        for (task in children.toList()) task.start()
        onChildFinish()
    }

    private fun onChildFinish() {
        if (!running || isFinished || children.any { !it.isFinished }) return
        val error = children.firstNotNullOfOrNull { it.error }
        if (error != null) errorFinish(error) else done()
    }
}
