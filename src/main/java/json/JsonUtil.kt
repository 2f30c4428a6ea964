package json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object JsonUtil {
    /** A mutable copy of the object's entries; null gives an empty map. */
    fun toMutableMap(o: JsonObject?): MutableMap<String, JsonElement> = LinkedHashMap(o ?: emptyMap())

    fun putLong(m: MutableMap<String, JsonElement>, key: String, v: Long) {
        m[key] = JsonPrimitive(v)
    }
}
