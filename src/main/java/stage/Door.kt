package stage

import geom.Vector2
import nodes.NamedNode

/** A door on a scene node: where it stands, its draw depth, its sounds and settings. */
class Door(parent: NamedNode, name: String) : NamedNode(parent, name) {
    var openSound = ""
    var closeSound = ""
    var depth = 0
    val position = Vector2()
    private val settings = DoorSettings()

    fun setPosition(p: Vector2) {
        position.set(p.data[0], p.data[1])
    }

    fun settings(): DoorSettings = settings
}
