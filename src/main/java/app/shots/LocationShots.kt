package app.shots

import app.location.LocationController
import app.location.LocationInfo
import app.location.LocationState
import weather.LocationWeather
import weather.WeatherCache

// What the shots use of the location, on top of LocationController's own members.

fun LocationController.getInfo(): LocationInfo? = getMainInfo()

fun LocationController.getState() = LocationState(this)

/** Selects [id] at once, so that work posted after this runs once the selection has taken effect. */
fun LocationController.select(id: String) = selectLocation(id) {}

val LocationController.weather: LocationWeather get() = locationLoader.weather

fun LocationController.getCache(): WeatherCache = locationLoader.cache
