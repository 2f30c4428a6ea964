package math

object MathUtil {
    /** Where v lies between min and max, clamped to 0..1. */
    fun normalize(v: Float, min: Float, max: Float): Float = ((v - min) / (max - min)).coerceIn(0f, 1f)

    fun ratio(min: Float, max: Float, v: Float): Float = normalize(v, min, max)
}
