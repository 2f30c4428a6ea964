package update

import android.app.Activity
import rs.core.event.Signal

/** The store's in-app update service as the app sees it. */
interface AppUpdater {
    /** A task that asks the store for the current update offer. */
    fun createInfoTask(): UpdateInfoTask

    /** Dispatches install states as Ints: 2 downloading, 11 downloaded, 5 failed, 20 flow over. */
    fun installStateEvent(): Signal<Any?>

    /** Starts the store's update flow; its outcome comes back as onActivityResult(requestCode). */
    fun startUpdateFlowForResult(info: UpdateInfo, updateType: Int, activity: Activity, requestCode: Int)

    /** Installs a downloaded update. */
    fun completeUpdate(updateType: Int)

    fun onUpdateFlowFinished()

    fun dispose()
}
