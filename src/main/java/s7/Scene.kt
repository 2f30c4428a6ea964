package s7

import rs.core.event.Signal
import t5.UpdateEvent

/**
 * A timed script. Between start() and stop() (or complete()) it gets onUpdate on each frame of
 * the stage ticker, except while inactive.
 */
abstract class Scene : SceneTask {
    /** The frame that is being updated. */
    class Ticker {
        internal var delta = 0f

        fun deltaMs(): Float = delta
    }

    @JvmField
    val ticker = Ticker()
    private var running = false
    private var active = true
    private val frameListener: (Long) -> Unit = { onFrame(it) }

    override fun start() {
        if (running) return
        running = true
        frames.add(frameListener)
    }

    override fun stop() {
        if (!running) return
        running = false
        frames.remove(frameListener)
        onStop()
    }

    fun setActive(value: Boolean) {
        active = value
    }

    /** Ends the scene. */
    fun complete() = stop()

    protected open fun onUpdate(e: UpdateEvent) {}

    protected open fun onStop() {}

    private fun onFrame(deltaMs: Long) {
        if (!active) return
        ticker.delta = deltaMs.toFloat()
        onUpdate(UpdateEvent())
    }

    companion object {
        /** The stage ticker dispatches each frame's milliseconds here. */
        @JvmField
        val frames = Signal<Long>()
    }
}
