package mood

/** Grandpa's state: tiredness and happiness in 0..1, and whether it is hot. */
class Mood(private var tiredness: Float = 0f, private var joy: Float = 0.5f, private val hot: Boolean = false) {
    fun fatigue(): Float = tiredness

    fun getTiredness(): Float = fatigue()

    fun energy(): Float = 1f - tiredness

    fun isTired(): Boolean = tiredness >= 0.5f

    fun needsRest(): Boolean = isTired()

    fun isHot(): Boolean = hot

    fun wantsToGreet(): Boolean = joy >= 0.5f

    fun improve(d: Float) {
        joy = (joy + d).coerceIn(0f, 1f)
    }

    /** 1 = most tired, 3 = fresh. */
    fun level(): Int = when {
        tiredness >= 2f / 3f -> 1
        tiredness >= 1f / 3f -> 2
        else -> 3
    }
}
