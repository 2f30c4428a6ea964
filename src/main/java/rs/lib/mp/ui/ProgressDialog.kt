package rs.lib.mp.ui

import android.app.AlertDialog
import android.content.Context
import android.widget.ProgressBar

/** A dialog with a title, a message and a spinner that the user cannot close. */
class ProgressDialog(private val context: Context) {
    private var title = ""
    private var message = ""
    private var dialog: AlertDialog? = null

    fun setTitle(s: String) {
        title = s
    }

    fun setMessage(s: String) {
        message = s
    }

    fun show() {
        dialog = AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setView(ProgressBar(context)).setCancelable(false).show()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
