package landscape

import android.graphics.Canvas
import android.graphics.Paint
import geom.Vector2
import rs.lib.mp.pixi.DisplayObject

/**
 * The location text over a landscape. Its area is the whole view; the text block sits at [anchor],
 * or at the top left margin without one. A change takes effect at [update] after [invalidate].
 */
class TextOverlay : DisplayObject() {
    var anchor: Vector2? = null
        set(value) {
            field = value
            invalidate()
        }
    private var dirty = true
    private var textX = 0f
    private var textY = 0f

    fun getWidth(): Float = stage?.pixelWidth()?.toFloat() ?: 0f

    fun getHeight(): Float = stage?.pixelHeight()?.toFloat() ?: 0f

    fun invalidate() {
        dirty = true
    }

    fun update() {
        if (!dirty) return
        dirty = false
        val margin = MARGIN_DP * uiScale()
        textX = anchor?.x() ?: margin
        textY = anchor?.y() ?: margin
    }

    override fun drawPlaceholder(canvas: Canvas, paint: Paint) {
        update()
        val s = uiScale()
        paint.color = 0xccffffff.toInt()
        canvas.drawRect(textX, textY, textX + TEXT_W_DP * s, textY + TEXT_H_DP * s, paint)
    }

    private fun uiScale(): Float = stage?.getUiManager()?.getDpiScale() ?: 1f

    private companion object {
        const val MARGIN_DP = 16f
        const val TEXT_W_DP = 160f
        const val TEXT_H_DP = 48f
    }
}
