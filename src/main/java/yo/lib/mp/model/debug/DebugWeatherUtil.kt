package yo.lib.mp.model.debug

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import time.TimeUtils

/** Moves the time fields of canned weather documents; each call returns a changed copy. */
object DebugWeatherUtil {
    private const val HOUR_MS = 3600000L
    private const val DAY_MS = 24 * HOUR_MS

    /** The current weather, observed at [timeMs]. */
    fun adjustCurrentDomStartTime(json: JsonObject, timeMs: Long) = JsonObject(json + ("time" to JsonPrimitive(timeMs)))

    /** The forecast, starting [hours] after today's UTC midnight. */
    fun adjustForecastDomStartTime(json: JsonObject, hours: Float): JsonObject {
        val now = TimeUtils.currentTimeMs()
        val start = now - Math.floorMod(now, DAY_MS) + (hours * HOUR_MS).toLong()
        return JsonObject(json + ("start" to JsonPrimitive(start)))
    }
}
