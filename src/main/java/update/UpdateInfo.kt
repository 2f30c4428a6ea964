package update

/** The store's update offer. Flow types: 0 flexible (background download), 1 immediate. */
class UpdateInfo(
    val availableVersionCode: Int,
    val isUpdateAvailable: Boolean,
    /** A download was started and has not been installed or failed. */
    val isUpdateInProgress: Boolean,
    private val allowedTypes: Set<Int>,
) {
    fun isTypeAllowed(type: Int): Boolean = type in allowedTypes
}
