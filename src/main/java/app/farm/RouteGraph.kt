package app.farm

import geom.Vector2
import kotlin.math.hypot

/** A route node: a point (x, z) on the village ground. */
class RouteNode(val id: Int, private val point: Vector2) {
    fun position(): Vector2 = point.copy()
    fun getPosition(): Vector2 = position()
    fun route(): Vector2 = position()
}

/** The walk toward a node; a move's segment index is the id of the node it ends at. */
class RouteSegment(private val end: Vector2) {
    fun endPoint(): Vector2 = end.copy()
}

/** An area of the ground (x0..x1, z0..z1) of a type; [groundZ] is its ground limit in z. */
class RouteRegion(val type: Int, val x0: Float, val z0: Float, val x1: Float, val z1: Float, val groundZ: Float) {
    fun contains(p: Vector2) = p.data[0] in x0..x1 && p.data[1] in z0..z1
}

/** The walkable graph: nodes joined by undirected straight edges, and typed ground regions. */
class RouteGraph(
    private val nodes: Map<Int, Vector2>,
    private val edges: List<Pair<Int, Int>>,
    private val regions: List<RouteRegion> = emptyList()
) {
    /** The ids of the graph's nodes. */
    val nodeIds: Set<Int> get() = nodes.keys
    val minZ: Float get() = nodes.values.minOf { it.data[1] }
    val maxZ: Float get() = nodes.values.maxOf { it.data[1] }

    fun node(id: Int): RouteNode = RouteNode(id, requireNotNull(nodes[id]) { "no route node $id" })
    fun getNode(id: Int) = node(id)
    fun find(id: Int) = node(id)
    fun getPoint(id: Int): Vector2 = node(id).position()
    fun segment(id: Int) = RouteSegment(node(id).position())

    fun connectTo(other: RouteGraph) = RouteGraph(nodes + other.nodes, (edges + other.edges).distinct(), regions + other.regions)

    fun nearestNode(p: Vector2): Int = nodes.entries.minBy { dist(it.value, p) }.key

    /** The nearest point to p on the edges (on the nodes when there are none). */
    fun nearestPoint(p: Vector2): Vector2 {
        if (edges.isEmpty()) return getPoint(nearestNode(p))
        return edges.map { (a, b) ->
            val u = nodes.getValue(a)
            val d = nodes.getValue(b) - u
            val len2 = d.data[0] * d.data[0] + d.data[1] * d.data[1]
            val t = if (len2 == 0f) 0f else (((p - u).data[0] * d.data[0] + (p - u).data[1] * d.data[1]) / len2).coerceIn(0f, 1f)
            u + d * t
        }.minBy { dist(it, p) }
    }

    fun getRegionType(p: Vector2): Int = regions.firstOrNull { it.contains(p) }?.type ?: 0

    /** The ground limit (x, z) at p: p's x with its region's ground z, or p itself outside regions. */
    fun getGroundPosition(p: Vector2): Vector2 =
        regions.firstOrNull { it.contains(p) }?.let { Vector2(p.data[0], it.groundZ) } ?: p.copy()

    /** The shortest node path from one node to another, both included; empty if none. */
    fun path(from: Int, to: Int): IntArray {
        if (from !in nodes || to !in nodes) return IntArray(0)
        val best = HashMap<Int, Float>().apply { put(from, 0f) }
        val prev = HashMap<Int, Int>()
        val open = mutableSetOf(from)
        while (open.isNotEmpty()) {
            val n = open.minBy { best.getValue(it) }
            open.remove(n)
            if (n == to) break
            for ((a, b) in edges) {
                val m = if (a == n) b else if (b == n) a else continue
                val d = best.getValue(n) + dist(nodes.getValue(n), nodes.getValue(m))
                if (d < (best[m] ?: Float.MAX_VALUE)) {
                    best[m] = d
                    prev[m] = n
                    open.add(m)
                }
            }
        }
        if (to !in best) return IntArray(0)
        return generateSequence(to) { prev[it] }.toList().asReversed().toIntArray()
    }

    private fun dist(a: Vector2, b: Vector2) = hypot(a.data[0] - b.data[0], a.data[1] - b.data[1])
}
