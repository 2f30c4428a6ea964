package alert

/** Alert severities, lowest first: unknown < minor < moderate < severe < extreme. */
object AlertSeverity {
    private val ORDER = listOf("unknown", "minor", "moderate", "severe", "extreme")

    /** Negative, zero or positive as [a] ranks below, with or above [b]; other strings rank as unknown. */
    fun compare(a: String, b: String): Int = rank(a) - rank(b)

    /** True for "severe" and "extreme". */
    fun isSevere(s: String): Boolean = rank(s) >= rank("severe")

    private fun rank(s: String) = ORDER.indexOf(s).coerceAtLeast(0)
}
