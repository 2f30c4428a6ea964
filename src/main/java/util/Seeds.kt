package util

object Seeds {
    /** A fixed seed when set (repeatable runs); otherwise each call takes the clock. */
    @JvmField
    var fixed: Long? = null

    fun seed(): Long = fixed ?: System.nanoTime()
}
