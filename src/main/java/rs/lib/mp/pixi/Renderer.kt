package rs.lib.mp.pixi

import android.graphics.Canvas
import android.graphics.Paint
import gc.WeatherLayers

/**
 * The renderer stand-in for a surface of [getWidth] x [getHeight] pixels: it draws each visible
 * display object's placeholder at its place, rotation, scale and alpha, then its children on top.
 */
class Renderer {
    private val paint = Paint()
    private var width = 0f
    private var height = 0f
    private var transitionPresets: Array<WeatherLayers.Layer> = emptyArray()

    fun getWidth(): Float = width

    fun getHeight(): Float = height

    fun setSize(w: Float, h: Float) {
        width = w
        height = h
    }

    /** The particle layers that weather transitions start from. */
    fun setTransitionPresets(presets: Array<WeatherLayers.Layer>) {
        transitionPresets = presets
    }

    fun render(o: DisplayObject, canvas: Canvas) {
        if (!o.isVisible || o.alpha <= 0f) return
        // Alpha below 1 fades the object together with its children.
        val saved = if (o.alpha < 1f) canvas.saveLayerAlpha(null, (o.alpha * 255).toInt()) else canvas.save()
        canvas.translate(o.x, o.y)
        canvas.rotate(Math.toDegrees(o.rotation.toDouble()).toFloat())
        canvas.scale(o.scale, o.scale)
        canvas.translate(-o.pivotX, -o.pivotY)
        paint.reset()
        paint.isAntiAlias = true
        o.drawPlaceholder(canvas, paint)
        if (o is Container) for (child in o.children.toList()) render(child, canvas)
        canvas.restoreToCount(saved)
    }
}
