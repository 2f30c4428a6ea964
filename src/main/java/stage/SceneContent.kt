package stage

import json.JsonParser
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonPrimitive
import platform.AppContext

/** A scene file: {"unitScale": Float}, from the app's assets; its graph grows as nodes are asked for. */
class SceneContent(val unitScale: Float) {
    private val graph = SceneGraph()

    fun getGraph(): SceneGraph = graph

    companion object {
        fun load(path: String): SceneContent =
            SceneContent(JsonParser.parse(AppContext.context().assets.open(path))?.get("unitScale")?.jsonPrimitive?.float ?: 1f)
    }
}
