package util

import kotlin.random.Random

object Rng {
    private var seed: Long? = null
    private var random: Random = Random.Default

    /** In [0, 1); while Seeds.fixed is set, a repeatable stream that starts when it is set. */
    fun nextFloat(): Float {
        if (Seeds.fixed != seed) {
            seed = Seeds.fixed
            random = Random(Seeds.seed())
        }
        return random.nextFloat()
    }
}
