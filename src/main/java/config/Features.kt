package config

/** The feature switches of this build. */
object Features {
    var radar = true
    var alerts = true
    var homeLocation = true

    fun isRadarEnabled(): Boolean = radar

    fun isAlertsEnabled(): Boolean = alerts

    /** Whether "#home" (the user's home location) may be selected. */
    fun isHomeFeatureOn(): Boolean = homeLocation
}
