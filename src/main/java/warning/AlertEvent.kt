package warning

/** The kind of weather an alert warns of, such as "wind" or "flood". */
class AlertEvent(private val id: String) {
    /** The icon id in host.IconManager. */
    fun getIconId(): String = "alert_$id"
}
