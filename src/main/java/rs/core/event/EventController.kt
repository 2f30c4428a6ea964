package rs.core.event

/** A session that listeners of [onReset] follow: [reset] starts it over, [release] drops them. */
class EventController {
    val onReset = SimpleSignal()

    fun reset() = onReset.dispatch()

    fun release() = onReset.removeAll()
}
