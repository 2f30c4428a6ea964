package app.farm

import geom.Vector2
import json.JsonParser
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.float
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import platform.AppContext

/**
 * The village's routes, read from assets/village/routes.json: the whole graph, the pig-chase node
 * lists, and sub-graphs along a node list. Its form: {"nodes": {id: [x, z]}, "edges": [[a, b]],
 * "regions": [[type, x0, z0, x1, z1, groundZ]], "walkTargets": [ids], "runTargets": [ids]}.
 */
class RouteFactory(private val nodes: Map<Int, Vector2>, edges: List<Pair<Int, Int>>, regions: List<RouteRegion>,
                   val walkTargets: List<Int>, val runTargets: List<Int>) {
    val routeGraph = RouteGraph(nodes, edges, regions)

    /** The graph of the nodes in ids, each joined to the next. */
    fun buildRouteGraph(ids: List<Int>): RouteGraph =
        RouteGraph(ids.associateWith { nodes.getValue(it) }, ids.zipWithNext())

    fun buildGraph(ids: List<Int>) = buildRouteGraph(ids)

    companion object {
        fun load(): RouteFactory {
            val o = checkNotNull(JsonParser.parse(AppContext.context().assets.open("village/routes.json")))
            fun ints(key: String) = o[key]?.jsonArray.orEmpty().map { it.jsonPrimitive.int }
            fun floats(e: JsonElement) = e.jsonArray.map { it.jsonPrimitive.float }
            return RouteFactory(
                o.getValue("nodes").jsonObject.entries.associate { (k, v) -> floats(v).let { k.toInt() to Vector2(it[0], it[1]) } },
                o.getValue("edges").jsonArray.map { e -> e.jsonArray.let { it[0].jsonPrimitive.int to it[1].jsonPrimitive.int } },
                o["regions"]?.jsonArray.orEmpty().map { r -> floats(r).let { RouteRegion(it[0].toInt(), it[1], it[2], it[3], it[4], it[5]) } },
                ints("walkTargets"), ints("runTargets")
            )
        }
    }
}
