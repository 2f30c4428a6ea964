/*
 * Builds a scene that passes 310f to Scene and reuses 310 as the z of both garland props and the
 * clock, all created in init. initScene then extends the scene graph with nodes and links and
 * attaches two doors to node w14.
 */
package app.village

import clock.Clock
import decor.Decorations
import geom.Vector2
import nodes.NamedNode
import props.Prop
import stage.Door
import stage.Scene

class StreetScene(path: String) : Scene(path, 310f) {
    /**
     * Both doors are assigned only in initScene, so reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var door1: Door
    lateinit var door2: Door

    init {
        // Decorations go onto groundLayer, while the props below are added as children of the
        // scene itself.
        Decorations.factory.add(this, 228f, 6f, groundLayer)
        Prop("garlandStatic").also {
            it.z = 310f
            it.depth = 2
            addChild(it)
        }
        Prop("garland").also {
            it.z = 310f
            it.depth = 4
            it.scale = 0.5f
            addChild(it)
        }
        addChild(Clock("clock", 310f))

    }


    override fun initScene() {
        val sb = scene.getGraph()
        val w1 = sb.findNode("w1")
        w1.addChild(NamedNode(w1, "w2"))
        sb.findNode("w3")
        sb.getNode("w4")
        sb.link(sb.getNode("w5"), "w6")
        val w7 = sb.getNode("w7")
        sb.link(w7, "w8")
        sb.link(w7, "w9")
        sb.link(sb.getNode("w10"), "w11")
        sb.link(sb.getNode("w12"), "w13")
        val w14 = sb.getNode("w14")
        val door = Door(w14, "door1")
        door1 = door
        door.openSound = "door_open-02"
        door.closeSound = "door_close-01"
        // Door positions are given in unscaled units and multiplied by unitScale, so door2 sits 42
        // units right of door1 at the same height.
        door.setPosition(Vector2(552f * unitScale, 1030f * unitScale))
        door.depth = 8
        door.settings().setMode(2)
        w14.addChild(door)
        // door2 differs from door1 only in its depth of 4 instead of 8 and in its explicit speed
        // of 120.
        val door2 = Door(w14, "door2")
        this.door2 = door2
        door2.openSound = "door_open-02"
        door2.closeSound = "door_close-01"
        door2.setPosition(Vector2(594f * unitScale, 1030f * unitScale))
        door2.depth = 4
        door2.settings().setSpeed(120f)
        door2.settings().setMode(2)
        w14.addChild(door2)
        val w15 = sb.getNode("w15")
        sb.link(w15, "w16")

    }
}
