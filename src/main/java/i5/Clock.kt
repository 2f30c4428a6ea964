package i5

object Clock {
    /** Wall-clock time in epoch milliseconds. */
    fun now(): Long = System.currentTimeMillis()
}
