package alert

import rs.core.event.SimpleSignal

/** The user's alert settings; the alert settings screen fires [onChange] on the main thread. */
class AlertSettings {
    @JvmField
    val onChange = SimpleSignal()
}
