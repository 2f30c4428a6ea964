package geom

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A 2-D point or offset; for route points y is the world z. Arithmetic returns a new vector; only
 * set() and writes to data change this one.
 */
class Vector2(x: Float, y: Float) {
    constructor() : this(0f, 0f)
    constructor(v: Float) : this(v, v)

    @JvmField
    val data = floatArrayOf(x, y)
    val coords: FloatArray get() = data
    val values: FloatArray get() = data

    fun coords(): FloatArray = data

    fun toArray(): FloatArray = data

    fun x(): Float = data[0]

    fun y(): Float = data[1]

    operator fun plus(o: Vector2) = Vector2(data[0] + o.data[0], data[1] + o.data[1])

    fun add(o: Vector2) = plus(o)

    fun offset(o: Vector2) = plus(o)

    operator fun minus(o: Vector2) = Vector2(data[0] - o.data[0], data[1] - o.data[1])

    fun sub(o: Vector2) = minus(o)

    operator fun times(k: Float) = Vector2(data[0] * k, data[1] * k)

    fun mul(k: Float) = times(k)

    fun scaled(k: Float) = times(k)

    operator fun div(k: Float) = Vector2(data[0] / k, data[1] / k)

    fun normalized(): Vector2 {
        val length = sqrt(data[0] * data[0] + data[1] * data[1])
        return if (length == 0f) Vector2() else div(length)
    }

    /** The offset from this point to [o]. */
    fun join(o: Vector2) = o - this

    fun shifted(dx: Float) = Vector2(data[0] + dx, data[1])

    fun copy() = Vector2(data[0], data[1])

    fun isValid() = data[0].isFinite() && data[1].isFinite()

    fun set(x: Float, y: Float) {
        data[0] = x
        data[1] = y
    }

    override fun toString() = "(${data[0]}, ${data[1]})"

    companion object {
        fun fromAngle(rad: Float) = Vector2(cos(rad), sin(rad))
    }
}
