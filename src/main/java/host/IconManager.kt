package host

import ui.Icon

/** Hands out icons by id; each call gives a new icon object, so one id can show in many places. */
class IconManager {
    fun findIcon(id: String): Icon? = if (id in IDS) Icon(id) else null

    fun getIcon(id: String): Icon = checkNotNull(findIcon(id)) { "unknown icon $id" }

    private companion object {
        /** The HUD icons and the alert events' icons (warning.AlertEvent.getIconId()). */
        val IDS = setOf(
            "smile", "ic_map_white_24dp", "ic_radar_white_24dp", "info_outline",
            "alert_wind", "alert_rain", "alert_snow", "alert_thunderstorm", "alert_flood",
        )
    }
}
