package random

import kotlin.random.Random

object RangeRandom {
    /** Uniform in [min, max). */
    fun next(min: Float, max: Float): Float = min + (max - min) * Random.nextFloat()
}
