/*
 * Turns lists of landscapes into JSON array text and back, so a list can travel between screens as
 * a string. Each item becomes an object with id, title and categoryId.
 */
package organizer

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** One landscape in the organizer's lists. Lists travel between the screens as JSON text. */
data class LandscapeItem(val id: String, val title: String, val categoryId: String) {
    /** The list rows show the title. */
    override fun toString(): String = title

    companion object {
        fun toJson(items: List<LandscapeItem>): String = JsonArray(items.map {
            JsonObject(mapOf("id" to JsonPrimitive(it.id), "title" to JsonPrimitive(it.title), "categoryId" to JsonPrimitive(it.categoryId)))
        }).toString()

        fun fromJson(text: String): List<LandscapeItem> = Json.parseToJsonElement(text).jsonArray.map {
            // getValue throws when a key is missing, so one malformed entry fails the whole parse
            // instead of giving a partial item.
            fun s(key: String) = it.jsonObject.getValue(key).jsonPrimitive.content
            LandscapeItem(s("id"), s("title"), s("categoryId"))
        }
    }
}
