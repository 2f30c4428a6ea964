package stubs

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/**
 * Stand-in for the screens outside this program that the navigator opens (the radar map, one
 * weather alert, the alert list): it shows which screen was asked for and the ids it was handed.
 */
class ScreenActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val screen = intent.getStringExtra(SCREEN)
        title = screen
        val ids = listOfNotNull(intent.getStringExtra(LOCATION_ID), intent.getStringExtra(ALERT_ID))
        setContentView(TextView(this).apply { text = "$screen ${ids.joinToString(" ")}" })
    }

    companion object {
        const val SCREEN = "screen"
        const val LOCATION_ID = "locationId"
        const val ALERT_ID = "alertId"
        const val RADAR = "radar"
        const val ALERT = "alert"
        const val ALERTS = "alerts"
    }
}
