package view

import rs.core.event.SimpleSignal
import rs.core.thread.ThreadController
import runtime.RsContext

/**
 * The app's interaction state: interaction is off while a landscape loads. [onInteractionChange]
 * tells when it turns, [onStateChange] when the screen has changed (a landscape was shown).
 */
class AppController {
    val onInteractionChange = SimpleSignal()
    val onStateChange = SimpleSignal()
    private var interactionEnabled = true

    fun isInteractionEnabled(): Boolean = interactionEnabled

    fun setInteractionEnabled(value: Boolean) {
        if (interactionEnabled == value) return
        interactionEnabled = value
        onInteractionChange.dispatch()
    }

    /** The UI thread. */
    fun getThreadController(): ThreadController = checkNotNull(RsContext.threadController())
}
