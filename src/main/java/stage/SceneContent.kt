package stage

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import platform.AppContext

/** A scene file: {"unitScale": Float}, from the app's assets; its graph grows as nodes are asked for. */
class SceneContent(val unitScale: Float) {
    private val graph = SceneGraph()

    fun getGraph(): SceneGraph = graph

    companion object {
        fun load(path: String): SceneContent {
            val text = AppContext.context().assets.open(path).bufferedReader().use { it.readText() }
            return SceneContent(Json.parseToJsonElement(text).jsonObject["unitScale"]?.jsonPrimitive?.float ?: 1f)
        }
    }
}
