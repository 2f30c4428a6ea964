// Stand-in for the store's in-app update service. It offers an update only when the setting
// "offered_version" (shared preferences "store_update") is above the installed version; a test
// sets it with StoreAppUpdater.offerUpdate(). A flow downloads (state 2), then reports 11
// downloaded (flexible flow) or installs at once (immediate flow); the download fails (5) if the
// offer was withdrawn meanwhile. Installing records the version and delivers RESULT_OK for the
// flow's request code; a failed or installed flow then reports 20. Each step is posted to the
// main thread; a new flow, or dispose(), drops the running flow's later steps. An immediate flow
// stays "in progress" until it installs or fails, so the app can resume it.
package stubs

import android.app.Activity
import android.content.Context
import android.content.Intent
import platform.AppContext
import platform.Threads
import rs.core.event.Signal
import update.AppUpdater
import update.UpdateInfo
import update.UpdateInfoTask

class StoreAppUpdater : AppUpdater {
    private val installState = Signal<Any?>()
    private var activity: Activity? = null
    private var requestCode = 0
    private var info: UpdateInfo? = null
    private var flow = 0

    override fun createInfoTask() = UpdateInfoTask {
        val offered = prefs().getInt(OFFERED, 0)
        val available = offered > prefs().getInt(INSTALLED, installedVersion())
        UpdateInfo(offered, available, available && prefs().getBoolean(IN_PROGRESS, false), if (available) setOf(0, 1) else emptySet())
    }

    override fun installStateEvent() = installState

    override fun startUpdateFlowForResult(info: UpdateInfo, updateType: Int, activity: Activity, requestCode: Int) {
        this.activity = activity
        this.requestCode = requestCode
        this.info = info
        prefs().edit().putBoolean(IN_PROGRESS, updateType == 1).apply()
        val id = ++flow
        post {
            if (id != flow) return@post
            installState.dispatch(2)
            post {
                if (id == flow) when {
                    prefs().getInt(OFFERED, 0) != info.availableVersionCode -> fail()
                    updateType == 1 -> install()
                    else -> installState.dispatch(11)
                }
            }
        }
    }

    override fun completeUpdate(updateType: Int) = post { install() }

    override fun onUpdateFlowFinished() {
        activity = null
    }

    override fun dispose() {
        flow++
        installState.removeAll()
        activity = null
    }

    private fun install() {
        val info = info ?: return
        prefs().edit().putInt(INSTALLED, info.availableVersionCode).putBoolean(IN_PROGRESS, false).apply()
        // The framework calls the protected Activity.onActivityResult; the stand-in does the same.
        activity?.let {
            Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
                .apply { isAccessible = true }.invoke(it, requestCode, Activity.RESULT_OK, null)
        }
        installState.dispatch(20)
    }

    private fun fail() {
        prefs().edit().putBoolean(IN_PROGRESS, false).apply()
        installState.dispatch(5)
        installState.dispatch(20)
    }

    private fun post(block: () -> Unit) = Threads.main().post(block)

    companion object {
        private const val OFFERED = "offered_version"
        private const val INSTALLED = "installed_version"
        private const val IN_PROGRESS = "in_progress"

        private fun prefs() = AppContext.context().getSharedPreferences("store_update", Context.MODE_PRIVATE)

        @Suppress("DEPRECATION")
        private fun installedVersion(): Int = AppContext.context().let { it.packageManager.getPackageInfo(it.packageName, 0).versionCode }

        /** Makes the store offer [versionCode] (0 withdraws the offer). */
        fun offerUpdate(versionCode: Int) = prefs().edit().putInt(OFFERED, versionCode).apply()
    }
}
