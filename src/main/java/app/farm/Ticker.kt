package app.farm

/** The landscape's frame clock: advanced once a frame, it hands the frame's milliseconds on. */
class Ticker {
    private var time = System.currentTimeMillis()
    private val listeners = ArrayList<(Long) -> Unit>()

    /** Epoch milliseconds, moved on by the frames. */
    fun getTime(): Long = time

    fun addListener(l: (Long) -> Unit) {
        listeners.add(l)
    }

    fun removeListener(l: (Long) -> Unit) {
        listeners.remove(l)
    }

    fun tick(deltaMs: Long) {
        time += deltaMs
        listeners.toList().forEach { if (it in listeners) it(deltaMs) }
    }
}
