package action

/**
 * Walks from where the actor is through the nodes (the moves go first in the queue); with
 * [useOffset] the walk ends at the last node plus the current offset.
 */
open class SetRoute(private val nodes: IntArray, private val useOffset: Boolean) : Action() {
    constructor(node: Int, useOffset: Boolean) : this(intArrayOf(node), useOffset)

    override fun describe() = "setRoute(${nodes.joinToString()}, $useOffset)"

    override fun start() {
        character.insertRouteMoves(nodes, useOffset)
        finish()
    }
}
