package rs.lib.mp.spine

import json.JsonParser
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import platform.AppContext

/**
 * One clip: its length in seconds, its user events (time, name) in time order and its bone keys
 * (bone -> keys of [time, x, y], in time order).
 */
class SpineAnimation(
    val name: String,
    val duration: Float,
    val events: List<Pair<Float, String>>,
    val bones: Map<String, List<FloatArray>>
)

/**
 * A skeleton's data as the placeholder JSON under assets/spine holds it: the setup position of
 * each bone, the clips, and the size of the placeholder box. A clip is either its duration or
 * {"duration", "events": [[time, name]...], "bones": {bone: [[time, x, y]...]}}.
 */
class SkeletonData(
    val bones: Map<String, FloatArray>,
    val animations: Map<String, SpineAnimation>,
    val size: FloatArray
) {
    companion object {
        private val cache = HashMap<String, SkeletonData>()

        /** Reads and merges the skeleton files at these asset paths (read once each). */
        fun load(paths: List<String>): SkeletonData {
            val parts = paths.map { path ->
                cache.getOrPut(path) { parse(checkNotNull(JsonParser.parse(AppContext.context().assets.open(path)))) }
            }
            return SkeletonData(
                parts.fold(emptyMap()) { m, d -> m + d.bones },
                parts.fold(emptyMap()) { m, d -> m + d.animations },
                parts.first().size
            )
        }

        private fun parse(root: JsonObject): SkeletonData {
            val bones = root["bones"]?.jsonObject.orEmpty().mapValues { floats(it.value.jsonArray) }
            val animations = root["animations"]?.jsonObject.orEmpty().mapValues { (name, v) ->
                if (v is JsonPrimitive) return@mapValues SpineAnimation(name, v.float, emptyList(), emptyMap())
                val o = v as JsonObject
                SpineAnimation(
                    name,
                    o.getValue("duration").jsonPrimitive.float,
                    o["events"]?.jsonArray.orEmpty().map {
                        it.jsonArray[0].jsonPrimitive.float to it.jsonArray[1].jsonPrimitive.content
                    },
                    o["bones"]?.jsonObject.orEmpty().mapValues { b -> b.value.jsonArray.map { floats(it.jsonArray) } }
                )
            }
            return SkeletonData(bones, animations, root["size"]?.let { floats(it.jsonArray) } ?: floatArrayOf(40f, 80f))
        }

        private fun floats(a: JsonArray) = FloatArray(a.size) { a[it].jsonPrimitive.float }
    }
}
