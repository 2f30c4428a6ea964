package warning

/** The source of an alert report, such as "gidromet" (the Russian weather service). */
class AlertProvider(private val id: String?) {
    fun getId(): String? = id
}
