package app.location

import json.JsonParser
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import platform.AppContext
import rs.core.astro.GeoPosition

/**
 * The known locations by id, read from the places file (assets/places.json), which also names
 * the home location and the first selection.
 */
object LocationInfoRegistry {
    private val file: JsonObject by lazy { checkNotNull(JsonParser.parse(AppContext.context().assets.open("places.json"))) }
    private val infos: Map<String, LocationInfo> by lazy {
        file.getValue("places").jsonArray.associate { e ->
            val p = e.jsonObject
            fun s(key: String) = p.getValue(key).jsonPrimitive.content
            val position = GeoPosition(p.getValue("lat").jsonPrimitive.double, p.getValue("lon").jsonPrimitive.double)
            val radar = p["radar"]?.jsonPrimitive?.boolean == true
            s("id") to LocationInfo(LocationInfoData(s("id"), s("name"), null, s("country"), position, s("tz"), radar))
        }
    }

    fun find(id: String): LocationInfo? = infos[id]

    fun all(): Collection<LocationInfo> = infos.values

    /** The file's entry [key] ("home", "selected"). */
    fun setting(key: String): String? = file[key]?.jsonPrimitive?.content

    /** The file's list [key] ("recent"); empty when the file has none. */
    fun settingList(key: String): List<String> = file[key]?.jsonArray?.map { it.jsonPrimitive.content } ?: emptyList()
}
