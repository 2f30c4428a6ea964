package app.controller

import rs.core.task.OnFinishCallback
import rs.core.task.TaskEvent
import update.UpdateInfoTask

/** Resumes an immediate update that was interrupted before it was installed. */
class FinishCallback(private val task: UpdateInfoTask, private val controller: AppUpdateController) : OnFinishCallback {
    override fun onFinish(e: TaskEvent) {
        val info = task.info ?: return
        if (info.isUpdateInProgress && info.isTypeAllowed(1)) controller.startUpdateFlowFrom(info, 1)
    }
}
