package util

import kotlin.random.Random

object Rng {
    /** In [0, 1). */
    fun nextFloat(): Float = Random.nextFloat()
}
