package color

import kotlin.math.pow

object EaseUtil {
    /** Progress of t over duration, clamped to 0..1 and eased by the power k. */
    fun easeValue(t: Float, duration: Float, k: Float): Float = (t / duration).coerceIn(0f, 1f).pow(k)
}
