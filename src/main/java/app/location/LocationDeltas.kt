package app.location

import weather.WeatherDelta

/** What changed on the controller thread since the last LocationController.publishDelta. */
class PendingDelta {
    var infoChanged = false
    var locationChanged = false
    var idChanged = false
    var homeChanged = false
    var needsRefresh = false
    var weather: WeatherDelta? = null

    override fun toString() = "info=$infoChanged, location=$locationChanged, id=$idChanged, home=$homeChanged, refresh=$needsRefresh, weather=$weather"
}

/** What LocationInfo.apply() changed. */
class LocationInfoDelta(@JvmField val name: Boolean)

/** What a LocationManager.commit() changed: the home, and with it the location "#home" stands for. */
class LocationManagerDelta {
    var isHomeChanged = false
    var isLocationChanged = false

    override fun toString() = "homeChanged=$isHomeChanged, locationChanged=$isLocationChanged"
}
