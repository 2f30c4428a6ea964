package warning

/** One alert of a report. */
class AlertItem(private val id: String, @JvmField val severity: String, @JvmField val event: AlertEvent?) {
    fun getId(): String = id
}
