package math

import geom.Vector2

/**
 * Maps clip progress t in 0..1 to 0..1 along the polyline (0,0) -> p1 -> p2 -> (1,1): p.x are key
 * times, p.y the progress reached at them.
 */
class Interpolator(private val p1: Vector2, private val p2: Vector2) {
    fun interpolate(t: Float): Float {
        val xs = floatArrayOf(0f, p1.data[0], p2.data[0], 1f)
        val ys = floatArrayOf(0f, p1.data[1], p2.data[1], 1f)
        val c = t.coerceIn(0f, 1f)
        for (i in 1..3) {
            if (c <= xs[i]) {
                val span = xs[i] - xs[i - 1]
                return if (span <= 0f) ys[i] else ys[i - 1] + (ys[i] - ys[i - 1]) * (c - xs[i - 1]) / span
            }
        }
        return 1f
    }
}
