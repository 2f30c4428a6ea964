package view

import android.app.Activity
import android.content.Intent
import stubs.ScreenActivity
import yo.lib.mp.model.YoModel

/** Opens the screens that live outside the landscape: radar and alerts, handing on the ids. */
class Navigator(private val activity: Activity) {
    /** The radar (or map) of the selected location. */
    fun openRadar() {
        val manager = YoModel.locationManager
        open(ScreenActivity.RADAR, manager.resolveId(manager.getSelectedId()), null)
    }

    fun openAlert(locationId: String, alertId: String) = open(ScreenActivity.ALERT, locationId, alertId)

    fun openAlerts(locationId: String) = open(ScreenActivity.ALERTS, locationId, null)

    private fun open(screen: String, locationId: String?, alertId: String?) {
        activity.startActivity(
            Intent(activity, ScreenActivity::class.java)
                .putExtra(ScreenActivity.SCREEN, screen)
                .putExtra(ScreenActivity.LOCATION_ID, locationId)
                .putExtra(ScreenActivity.ALERT_ID, alertId)
        )
    }
}
