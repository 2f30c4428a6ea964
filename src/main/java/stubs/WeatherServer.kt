package stubs

import app.location.LocationInfo
import json.JsonParser
import java.util.Calendar
import java.util.TimeZone
import kotlinx.serialization.json.JsonObject
import platform.AppContext
import time.TimeUtils
import yo.lib.mp.model.debug.DebugWeatherUtil

/**
 * Stand-in for the weather server: answers a location's current weather or forecast with one of
 * the weather data files (assets/weather/), picked by the season and the hour at the location,
 * with its time fields set to now.
 */
object WeatherServer {
    fun request(info: LocationInfo, kind: String): JsonObject {
        val now = TimeUtils.currentTimeMs()
        val local = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        local.timeInMillis = now + (info.utcOffsetHours() * 3600000L).toLong()
        var month = local.get(Calendar.MONTH)
        // South of the equator the seasons are half a year apart.
        if ((info.position?.latitude ?: 0.0) < 0) month = (month + 6) % 12
        val season = arrayOf("Winter", "Spring", "Summer", "Autumn")[(month + 1) % 12 / 3]
        val day = local.get(Calendar.HOUR_OF_DAY) in 6..21
        val name = if (kind == "forecast") {
            "forecast" + if (season == "Spring") "Summer" else season
        } else when (season) {
            "Summer" -> if (day) "currentSummerDay" else "currentSummerNight"
            "Autumn" -> "currentAutumnDay"
            "Spring" -> "currentFair"
            else -> "currentWinter"
        }
        val json = checkNotNull(JsonParser.parse(AppContext.context().assets.open("weather/$name.js")))
        return if (kind == "forecast") DebugWeatherUtil.adjustForecastDomStartTime(json, 0f)
        else DebugWeatherUtil.adjustCurrentDomStartTime(json, now)
    }
}
