/*
 * Runs the app's in-app update process through an updater created by the host services, and shows
 * a forced store dialog from a static helper. startUpdateSession stores the caller's error
 * callback and starts an info task; startUpdateFlow records the update type and info, subscribes
 * to install-state events and launches the flow. onUpdateComplete reads the activity result,
 * clears that state and reports failures, while install-state events can also report an error,
 * offer a restart dialog, or unsubscribe. The fields updateType, updateInfo and resultCallback are
 * shared by these paths and reset to -1/null when a flow ends.
 */
package app.controller

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.widget.Toast
import host.YoHost
import java.util.Locale
import locale.LocaleSettings
import res.Drawables
import rs.core.RsError
import rs.core.event.EventListener
import rs.core.log
import diagnostics.Analytics as AnalyticsTracker
import update.AppUpdater
import update.UpdateInfo
import yo.app.R
import yo.lib.mp.model.YoModelHelper

class AppUpdateController(yoModelHostFragment: MainFragment) {
    private val fragment: MainFragment = yoModelHostFragment

    private val appUpdateManager: AppUpdater

    /**
     * -1 means no update flow is in progress; startUpdateFlow sets it, and onUpdateComplete and
     * install state 5 reset it.
     */
    private var updateType: Int = -1
    private var updateInfo: UpdateInfo? = null
    private var resultCallback: ((error: RsError) -> Unit)? = null
    private val installStateListener: EventListener<Any?>
    /**
     * Set by dispose; showRestartDialog checks it so no dialog is built after disposal.
     */
    private var disposed: Boolean = false

    companion object {
        fun showUpdateDialog(yoModelHostFragment: MainFragment) {
            val title = LocaleSettings.translate("Download new version!")
            val message = LocaleSettings.translate("You need to update YoWindow")

            val builder = AlertDialog.Builder(yoModelHostFragment.activity)
            builder.setMessage(message)
                .setCancelable(true)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(title)
                .setPositiveButton(LocaleSettings.translate("Update"), null)
            // This later call overrides the earlier setCancelable(true), so back presses and
            // outside touches do not dismiss the dialog.
            builder.setCancelable(false)
            val dialog = builder.create()

            // The button exists only after show(). A listener set directly on it replaces the
            // dialog's own handling, so a tap runs onRateClicked and the dialog stays open.
            dialog.show()
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { view ->
                onRateClicked(
                    yoModelHostFragment,
                    view
                )
            }
        }

        private fun onRateClicked(
            yoModelHostFragment: MainFragment,
            view: View
        ) {
            val activity = yoModelHostFragment.requireActivity()
            YoModelHelper.openStoreRatePage(activity)
        }
    }

    init {
        log("AppUpdateController()")
        YoHost.initAppUpdate()
        appUpdateManager = YoHost.services.createAppUpdater()
        installStateListener = object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                // Event values must be Numbers; any other type throws ClassCastException here.
                val state = (value as Number).toInt()
                handleState(state)
            }

            private fun handleState(state: Int) {
                when (state) {
                    // A resumed flow or a session started without a callback has none to report to.
                    5 -> {
                        // The error is reported once, and the session fields are cleared so a
                        // later onUpdateComplete or restart sees no flow.
                        resultCallback?.invoke(RsError("error", LocaleSettings.translate("Error")))
                        resultCallback = null
                        updateType = -1
                        updateInfo = null
                    }
                    11 -> showRestartDialog()
                    // The listener detaches itself, so later states are ignored until
                    // startUpdateFlow adds it again.
                    20 -> appUpdateManager.installStateEvent().removeListener(this)
                }
            }

        }
    }

    fun dispose() {
        disposed = true
        log("AppUpdateController.dispose()")
        appUpdateManager.dispose()
    }

    fun registerFinishCallback() {
        val task = appUpdateManager.createInfoTask()
        task.onFinishCallback = FinishCallback(task, this)
        task.start()
    }

    /**
     * Reads the type and info of the finished flow, then clears them before branching.
     * checkNotNull throws IllegalStateException if no flow was started.
     */
    fun onUpdateComplete(resultCode: Int) {
        log("AppUpdateController.onUpdateComplete()")

        val activity = fragment.activity
        appUpdateManager.onUpdateFlowFinished()
        val updateType = updateType
        val updateInfo = checkNotNull(updateInfo)
        this.updateType = -1
        this.updateInfo = null
        // A resumed immediate flow (FinishCallback) has no session callback.
        val callback = resultCallback
        // Only non-OK results reach the callback. On RESULT_OK the callback is cleared without
        // being called.
        if (resultCode != Activity.RESULT_OK) callback?.invoke(RsError("error", LocaleSettings.translate("Error")))
        resultCallback = null

        when (resultCode) {
            1 -> {
                log("ActivityResult.RESULT_IN_APP_UPDATE_FAILED")
                AnalyticsTracker.logEvent("app_update_failed", null)
            }
            Activity.RESULT_OK -> {
                log("ok")
                Toast.makeText(activity, "App update complete ok", Toast.LENGTH_LONG).show()
                AnalyticsTracker.logEvent("app_update_success", null)
                // Returning here skips the error toast, which every other result code reaches.
                return
            }
            Activity.RESULT_CANCELED -> {
                log("Activity.RESULT_CANCELED")
                AnalyticsTracker.logEvent("app_update_cancelled", null)

                // For type 1, a cancel restarts the same flow. The callback has already received
                // an error and is then restored. Example: type 1 with RESULT_CANCELED invokes the
                // callback, reinstates it, restarts the flow and still shows the error toast.
                if (updateType == 1) { resultCallback = callback; startUpdateFlow(updateInfo, updateType) }
            }
            else -> log("Unexpected resultCode=$resultCode")
        }
        Toast.makeText(activity, "App update error, resultCode=$resultCode", Toast.LENGTH_LONG)
            .show()
    }

    /**
     * The callback is stored before the asynchronous info task runs, so the session's later
     * results can reach it.
     */
    fun startUpdateSession(updateType: Int, callback: ((error: RsError) -> Unit)?) {
        log("AppUpdateController.startUpdateSession(), updateType=$updateType")
        resultCallback = callback

        val task = appUpdateManager.createInfoTask()
        task.onFinishCallback = UpdateSessionCallback(task, this, updateType)
        task.start()
    }

    fun startUpdateFlowFrom(updateInfo: UpdateInfo, updateType: Int) {
        startUpdateFlow(updateInfo, updateType)
    }

    private fun showRestartDialog() {
        if (disposed) return
        val builder = AlertDialog.Builder(fragment.requireActivity())
        builder.setMessage(LocaleSettings.translate("YoWindow update has just been downloaded."))
        builder.setIcon(Drawables.ic_update)
        val actionString = LocaleSettings.translate("Restart").uppercase(Locale.ROOT)
        builder.setPositiveButton(actionString) { _, _ -> onRestartClicked() }
        val dialog: Dialog = builder.create()
        dialog.setOnDismissListener { _ -> onRestartDismissed() }
        dialog.show()
    }

    private fun onRestartClicked() {
        // Passes whatever type is stored now, which is -1 once onUpdateComplete or state 5 has
        // cleared it.
        appUpdateManager.completeUpdate(updateType)
    }

    private fun onRestartDismissed() {
        fragment.onAfterWindowClosed()
    }

    /**
     * Type and info are saved before the launch, because onUpdateComplete reads them when the
     * activity result returns. 18 is the request code passed with the flow.
     */
    private fun startUpdateFlow(updateInfo: UpdateInfo, newType: Int) {
        log("AppUpdateController.startUpdateFlow(), updateType=$newType")
        AnalyticsTracker.logEvent("app_update_start_flow", null)
        updateType = newType
        this.updateInfo = updateInfo
        val activity = fragment.requireActivity()

        appUpdateManager.installStateEvent().addListener(installStateListener)
        log("Before startUpdateFlowForResult()")
        appUpdateManager.startUpdateFlowForResult(updateInfo, newType, activity, 18)
    }
}
