/*
 * Models a one-shot job. A subclass does its work in doStart and ends it with done or errorFinish.
 * Finishing hands a TaskEvent wrapping the task to the optional callback and to onFinishSignal.
 * Both start and finish are guarded so each takes effect at most once.
 */
package rs.core.task

import rs.core.RsError
import rs.core.event.Signal

fun interface OnFinishCallback {
    fun onFinish(e: TaskEvent)
}

class TaskEvent(@JvmField val task: Task) {
    fun getTask(): Task = task
}

/**
 * start() runs doInit, then doStart. done() or errorFinish() finishes the task once, at once:
 * doFinish, the callback, the signal, then doAfterFinish. A cancelled task finishes too.
 */
open class Task {
    @JvmField
    val onFinishSignal = Signal<TaskEvent>()
    var onFinishCallback: OnFinishCallback? = null
    var error: RsError? = null
        private set
    var isFinished = false
        private set
    var isCancelled = false
        private set
    val isSuccess: Boolean
        get() = isFinished && error == null && !isCancelled
    private var started = false
    private var name: String? = null

    fun setName(name: String) {
        this.name = name
    }

    fun setOnFinishCallbackFun(cb: (TaskEvent) -> Unit) {
        onFinishCallback = OnFinishCallback(cb)
    }

    open fun start() {
        if (started) return
        started = true
        doInit()
        // doInit may already finish the task, for example through errorFinish, and then doStart is
        // skipped.
        if (!isFinished) doStart()
    }

    fun done() = finish(null)

    fun errorFinish(error: RsError) = finish(error)

    fun cancel() {
        if (isFinished || isCancelled) return
        isCancelled = true
        // Cancelling finishes with no error, so listeners still fire, while isCancelled keeps
        // isSuccess false.
        finish(null)
    }

    protected open fun doInit() {}

    protected open fun doStart() {}

    protected open fun doFinish(e: TaskEvent) {}

    protected open fun doAfterFinish() {}

    private fun finish(e: RsError?) {
        if (isFinished) return
        // This is set before any notification, so a listener that calls done or cancel again
        // returns at once.
        isFinished = true
        error = e
        val event = TaskEvent(this)
        doFinish(event)
        onFinishCallback?.onFinish(event)
        onFinishSignal.dispatch(event)
        doAfterFinish()
    }

    override fun toString(): String = "${name ?: javaClass.simpleName}(finished=$isFinished, error=$error)"
}

/** Finishes only when done() is called. */
class ManualTask : Task()
