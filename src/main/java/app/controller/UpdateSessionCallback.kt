package app.controller

import rs.core.log
import rs.core.task.OnFinishCallback
import rs.core.task.TaskEvent
import update.UpdateInfoTask

/** Starts the update flow of [updateType] when the store offers an update that allows it. */
class UpdateSessionCallback(
    private val task: UpdateInfoTask,
    private val controller: AppUpdateController,
    private val updateType: Int,
) : OnFinishCallback {
    override fun onFinish(e: TaskEvent) {
        val info = task.info
        if (info != null && info.isUpdateAvailable && info.isTypeAllowed(updateType)) {
            controller.startUpdateFlowFrom(info, updateType)
        } else {
            log("UpdateSessionCallback: no update")
        }
    }
}
