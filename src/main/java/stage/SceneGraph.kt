package stage

import nodes.NamedNode

/** A scene's waypoints by name; asking for a missing one creates it. */
class SceneGraph {
    private val nodes = LinkedHashMap<String, NamedNode>()

    fun getNode(name: String): NamedNode = nodes.getOrPut(name) { NamedNode(null, name) }

    fun findNode(name: String): NamedNode = getNode(name)

    /** Links from to the node named toName. */
    fun link(from: NamedNode, toName: String) {
        val to = getNode(toName)
        if (to !in from.links) from.links.add(to)
    }
}
