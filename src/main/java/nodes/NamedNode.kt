package nodes

/** A named node of a scene graph: it holds child nodes and links to other nodes. */
open class NamedNode(val parent: NamedNode?, val name: String) {
    val children = ArrayList<NamedNode>()
    val links = ArrayList<NamedNode>()

    fun addChild(n: NamedNode) {
        if (n !in children) children.add(n)
    }
}
