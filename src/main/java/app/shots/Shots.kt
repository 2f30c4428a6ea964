package app.shots

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import rs.core.json.JsonDiskLoadTask

/** The store-screenshot strings of each locale, read from assets/shots/<locale>.json. */
object Shots {
    /** One locale's shot strings: by shot id, the location name and the photo landscape id. */
    class Shot(@JvmField val locale: String) {
        var locationNames: Map<String, String> = emptyMap()
            private set
        var photoLandscapeIds: Map<String, String> = emptyMap()
            private set

        fun values(): Map<String, Any?> = locationNames

        fun localize(key: String): String = locationNames[key] ?: key

        internal fun read(json: JsonObject) {
            fun map(key: String) = json[key]?.jsonObject?.mapValues { it.value.jsonPrimitive.content } ?: emptyMap()
            locationNames = map("locationNames")
            photoLandscapeIds = map("photoLandscapeIds")
        }
    }

    private val shots = HashMap<String, Shot>()

    /** The strings of [localeId]; load() fills them. */
    fun register(localeId: String): Shot = shots.getOrPut(localeId) { Shot(localeId) }

    fun load(shot: Shot, callback: () -> Unit) {
        val task = JsonDiskLoadTask("assets://shots/${shot.locale}.json")
        task.setOnFinishCallbackFun {
            shot.read(checkNotNull(task.json) { "shot strings missing: ${shot.locale}" })
            callback()
        }
        task.start()
    }
}
