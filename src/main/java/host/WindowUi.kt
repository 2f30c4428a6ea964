package host

import android.app.Activity
import android.widget.Toast
import app.controller.ExportBitmapTask
import ke.AppWindow
import rs.core.task.Task
import rs.lib.mp.ui.ListDialog
import rs.lib.mp.ui.MenuItem
import rs.lib.mp.ui.ProgressDialog

/** The window's Android UI: toasts, dialogs and screenshots, shown in [activity]. */
class WindowUi(private val window: AppWindow, private val activity: Activity) {
    fun toast(text: String, d: TaskFactory.ToastDuration) {
        Toast.makeText(activity, text, if (d == TaskFactory.ToastDuration.LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    fun createProgressDialog() = ProgressDialog(activity)

    fun createListDialog(items: List<MenuItem>) = ListDialog(activity, items)

    /** Saves the current frame as an image file at [path]. */
    fun takeScreenshot(path: String, orientation: Int): Task = ExportBitmapTask(window, path, orientation, null)
}
