package rs.lib.mp.spine

import geom.Vector2

/** A bone of the skeleton: its position in skeleton space, set by the pose of the tracks. */
class SpineBone(val name: String, internal val setup: FloatArray) {
    internal var x = setup[0]
    internal var y = setup[1]

    fun computeWorldPosition(): Vector2 = Vector2(x, y)
}
