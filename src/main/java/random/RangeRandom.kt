package random

import util.Rng

object RangeRandom {
    /** Uniform in [min, max). */
    fun next(min: Float, max: Float): Float = min + (max - min) * Rng.nextFloat()
}
