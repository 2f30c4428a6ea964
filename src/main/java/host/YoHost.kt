package host

import android.app.Activity
import diagnostics.Analytics
import location.LocationManager
import stubs.StoreAppUpdater
import update.AppUpdater
import yo.lib.mp.model.YoModel

/** The app's host services. */
object YoHost {
    class Services {
        fun createAppUpdater(): AppUpdater = StoreAppUpdater()
    }

    /** Tells analytics which screen is current; null clears it. */
    class ScreenTracker {
        fun setCurrentScreen(activity: Activity, name: String?) {
            Analytics.logEvent("screen", mapOf("name" to name, "activity" to activity.javaClass.simpleName))
        }
    }

    lateinit var services: Services
        private set
    private val screenTracker = ScreenTracker()

    /** Sets up the update services once. */
    fun initAppUpdate() {
        if (!::services.isInitialized) services = Services()
    }

    fun screenTracker(): ScreenTracker = screenTracker

    fun locationManager(): LocationManager = YoModel.locationManager
}
