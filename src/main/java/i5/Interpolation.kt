package i5

object Interpolation {
    /** Maps [v] from [inMin]..[inMax] onto [outMin]..[outMax], clamped to the output range. */
    fun map(v: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float {
        val t = ((v - inMin) / (inMax - inMin)).coerceIn(0f, 1f)
        return outMin + (outMax - outMin) * t
    }
}
