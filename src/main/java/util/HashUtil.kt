package util

object HashUtil {
    /** A hash that is the same on every run. */
    fun hash(s: String): Int = s.hashCode()
}
