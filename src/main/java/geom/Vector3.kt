package geom

/** A world point or velocity (x, y, z). */
class Vector3(x: Float, y: Float, z: Float) {
    constructor(v: Float) : this(v, v, v)
    constructor(xy: Vector2, z: Float) : this(xy.data[0], xy.data[1], z)

    @JvmField
    val data = floatArrayOf(x, y, z)
    val components: FloatArray get() = data
}
