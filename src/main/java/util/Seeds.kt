package util

object Seeds {
    /** A fixed seed when set (repeatable runs; each setting restarts Rng's stream); otherwise each call takes the clock. */
    var fixed: Long? = null
        set(value) {
            field = value
            Rng.restart()
        }

    fun seed(): Long = fixed ?: System.nanoTime()
}
