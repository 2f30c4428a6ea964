package alert

/** Weather alerts of the app. */
object AlertService {
    private val settings = AlertSettings()

    fun getSettings(): AlertSettings = settings
}
