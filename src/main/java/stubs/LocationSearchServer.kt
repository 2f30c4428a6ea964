package stubs

import android.os.Handler
import android.os.Looper
import json.JsonParser
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import platform.AppContext
import platform.SearchPlatform

/**
 * Stand-in for the location search server. It searches the places of the app's places file
 * (assets/places.json): a place matches when its name contains the query, ignoring case; names
 * that start with the query come first, then by name. Like the server, it answers later, on the
 * main thread.
 */
object LocationSearchServer : SearchPlatform {
    /** Id and name of each place. */
    private val places: List<Pair<String, String>> by lazy {
        val file = checkNotNull(JsonParser.parse(AppContext.context().assets.open("places.json")))
        file.getValue("places").jsonArray.map {
            val place = it.jsonObject
            place.getValue("id").jsonPrimitive.content to place.getValue("name").jsonPrimitive.content
        }
    }

    override fun search(query: String, callback: (List<String>) -> Unit) {
        val q = query.trim().lowercase()
        val found = places.filter { it.second.lowercase().contains(q) }
            .sortedWith(compareBy({ !it.second.lowercase().startsWith(q) }, { it.second }))
            .map { it.first }
        Handler(Looper.getMainLooper()).post { callback(found) }
    }
}
