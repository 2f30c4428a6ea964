package util

/**
 * Facing codes are Ints, 1 = left (-x) and 2 = right (+x); a Float direction is a sign, -1f or +1f.
 */
object DirectionUtil {
    fun opposite(d: Int): Int = 3 - d

    fun opposite(s: Float): Float = -s

    fun toSign(d: Int): Float = if (d == 2) 1f else -1f

    fun toSign(s: Float): Float = if (s > 0f) 1f else -1f

    fun getSign(d: Int): Int = if (d == 2) 1 else -1

    fun getSign(s: Float): Int = if (s > 0f) 1 else -1

    fun sign(d: Int): Int = getSign(d)

    fun toDirection(s: Int): Int = if (s > 0) 2 else 1

    fun toDirection(s: Float): Int = if (s > 0f) 2 else 1
}
