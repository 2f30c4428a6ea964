package app.farm

import rs.core.event.Signal

/** The landscape's frame clock: advanced once a frame, it hands the frame's milliseconds on. */
class Ticker {
    private var time = System.currentTimeMillis()
    private val onTick = Signal<Long>()

    /** Epoch milliseconds, moved on by the frames. */
    fun getTime(): Long = time

    fun addListener(l: (Long) -> Unit) = onTick.add(l)

    fun removeListener(l: (Long) -> Unit) = onTick.remove(l)

    fun tick(deltaMs: Long) {
        time += deltaMs
        onTick.dispatch(deltaMs)
    }
}
