package stage

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import platform.AppContext

/** A scene file: {"unitScale": Float, "nodes": [waypoint names]}, from the app's assets. */
class SceneContent(val unitScale: Float, private val graph: SceneGraph) {
    fun getGraph(): SceneGraph = graph

    companion object {
        fun load(path: String): SceneContent {
            val text = AppContext.context().assets.open(path).bufferedReader().use { it.readText() }
            val json = Json.parseToJsonElement(text).jsonObject
            val graph = SceneGraph()
            json["nodes"]?.jsonArray?.forEach { graph.getNode(it.jsonPrimitive.content) }
            return SceneContent(json["unitScale"]?.jsonPrimitive?.float ?: 1f, graph)
        }
    }
}
