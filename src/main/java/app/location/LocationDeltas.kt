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
}

/** What LocationInfo.apply() changed: its name, the only edit an info takes. */
class LocationInfoDelta

/** What a LocationManager.commit() changed: the home, and with it the location "#home" stands for. */
class LocationManagerDelta {
    var isHomeChanged = false
    var isLocationChanged = false

    override fun toString() = "homeChanged=$isHomeChanged, locationChanged=$isLocationChanged"
}
