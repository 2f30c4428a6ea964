package host

/** The app-wide host of shared UI resources. */
class AppHost private constructor() {
    private val iconManager = IconManager()

    fun getIconManager(): IconManager = iconManager

    companion object {
        private val instance = AppHost()

        fun getInstance(): AppHost = instance
    }
}
