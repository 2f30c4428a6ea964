package touch

/** Extra ways a touch outside an overlay may close it (both off unless a host turns them on). */
object TouchFlags {
    var swipeEnabled = false
    var tapEnabled = false

    fun isSwipeEnabled(): Boolean = swipeEnabled

    fun isTapEnabled(): Boolean = tapEnabled
}
