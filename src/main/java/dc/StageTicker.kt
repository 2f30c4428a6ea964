package dc

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import playback.PlayState
import rs.core.event.Signal
import rs.core.event.SimpleSignal

/**
 * The stage's frame clock: while started it runs 60 frames a second on the main Looper. Each
 * frame hands the milliseconds since the last one to [onTick] while [playState] plays, then fires
 * [onFrame] (draw).
 */
class StageTicker(private val playState: PlayState) {
    @JvmField
    val onTick = Signal<Long>()

    @JvmField
    val onFrame = SimpleSignal()
    private val handler = Handler(Looper.getMainLooper())
    private val frame = Runnable { step() }
    private var running = false
    private var last = 0L
    private var nextAt = 0.0

    fun start() {
        if (running) return
        running = true
        reset()
        nextAt = last + FRAME_MS
        handler.postAtTime(frame, nextAt.toLong())
    }

    fun stop() {
        running = false
        handler.removeCallbacks(frame)
    }

    /** Restarts the clock: the next frame counts its milliseconds from now. */
    fun reset() {
        last = SystemClock.uptimeMillis()
    }

    private fun step() {
        val now = SystemClock.uptimeMillis()
        val delta = now - last
        last = now
        if (playState.isPlay()) onTick.dispatch(delta)
        onFrame.dispatch()
        if (!running) return
        nextAt += FRAME_MS
        // A late frame does not make the next ones hurry: the clock skips to the next slot.
        if (nextAt <= now) nextAt = now + FRAME_MS
        handler.postAtTime(frame, nextAt.toLong())
    }

    private companion object {
        const val FRAME_MS = 1000.0 / 60
    }
}
