package landscape

import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.model.landscape.LandscapeTransform
import kotlin.math.abs
import kotlin.math.min

/**
 * Moves a landscape root, frame by frame, to a camera transform. A transform's pan is the point
 * of the scaled landscape that lands on the bottom centre of a w x h view.
 */
class TransformAnimator(private val root: DisplayObject) {
    private val from = FloatArray(3)
    private val to = FloatArray(3)
    private var durationMs = 0f
    private var elapsedMs = 0f
    private var running = false

    /** Starts a move to [t]; the scale changes by [speed] per millisecond (infinite: at once). */
    fun animate(t: LandscapeTransform, w: Float, h: Float, speed: Float) {
        from[0] = root.x
        from[1] = root.y
        from[2] = root.scale
        val pan = t.getPan()
        to[0] = if (pan == null) 0f else w / 2 - pan.x()
        to[1] = if (pan == null) 0f else h - pan.y()
        to[2] = t.scale
        durationMs = abs(t.scale - root.scale) / speed
        elapsedMs = 0f
        running = durationMs > 0f
        if (!running) put(1f)
    }

    fun tick(dtMs: Long) {
        if (!running) return
        elapsedMs += dtMs
        val k = min(1f, elapsedMs / durationMs)
        put(k)
        if (k == 1f) running = false
    }

    /** Stops the move where it is. */
    fun cancel() {
        running = false
    }

    private fun put(k: Float) {
        root.x = from[0] + (to[0] - from[0]) * k
        root.y = from[1] + (to[1] - from[1]) * k
        root.scale = from[2] + (to[2] - from[2]) * k
    }
}
