package weather

import app.location.LocationInfo
import kotlinx.serialization.json.JsonObject
import stubs.WeatherServer

/** Weather documents fetched from the server, kept for [MAX_AGE_MS] or until clear(). */
class WeatherCache {
    private class Entry(val json: JsonObject, val fetchedMs: Long)

    private val entries = HashMap<String, Entry>()

    /** The [kind] ("current" or "forecast") document of [info], fetched if not cached. */
    fun get(info: LocationInfo, kind: String): JsonObject {
        val key = info.id + "/" + kind
        val now = System.currentTimeMillis()
        val entry = entries[key]?.takeIf { now - it.fetchedMs < MAX_AGE_MS }
            ?: Entry(WeatherServer.request(info, kind), now).also { entries[key] = it }
        return entry.json
    }

    fun clear() = entries.clear()

    private companion object {
        const val MAX_AGE_MS = 30 * 60 * 1000L
    }
}
