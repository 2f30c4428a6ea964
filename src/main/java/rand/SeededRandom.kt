package rand

import kotlin.random.Random

/** A fixed-seed random stream. */
class SeededRandom(seed: Int) : Random() {
    private val source = Random(seed)

    override fun nextBits(bitCount: Int): Int = source.nextBits(bitCount)

    /** A roll of an n-sided die: 0 until n. */
    fun roll(n: Int): Int = nextInt(n)
}
