package panel

import ui.Control

/** Covers its panel; while active it swallows taps over it (see ui.dispatchTap). */
class Blocker : Control() {
    private var active = false

    fun setActive(value: Boolean) {
        active = value
    }

    fun isActive(): Boolean = active
}
