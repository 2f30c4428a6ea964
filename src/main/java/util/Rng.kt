package util

import kotlin.random.Random

/** The program's shared random stream: repeatable from Seeds.fixed while it is set, else seeded from the clock. */
object Rng : Random() {
    private var random = Random(Seeds.seed())

    fun restart() {
        random = Random(Seeds.seed())
    }

    override fun nextBits(bitCount: Int): Int = random.nextBits(bitCount)
}
