package searchevent

/** An event of the search screen; [HIDE_KEYBOARD] asks the screen to hide the keyboard. */
class SearchEvent(@JvmField val type: Int) {
    companion object {
        const val HIDE_KEYBOARD = 11
    }
}
