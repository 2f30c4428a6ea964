package landscape

import android.graphics.Canvas
import android.graphics.Paint
import app.location.LocationController
import geom.Vector2
import rs.lib.mp.pixi.DisplayObject

/**
 * The location text over a landscape: the name of [location]'s place, in a box. Its area is the
 * whole view; the text block sits at [anchor], or at the top left margin without one. A change
 * takes effect at [update] after [invalidate].
 */
class TextOverlay : DisplayObject() {
    var location: LocationController? = null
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
        val name = location?.getMainInfo()?.getName() ?: ""
        paint.textSize = TEXT_SIZE_DP * s
        paint.color = 0xccffffff.toInt()
        canvas.drawRect(textX, textY, textX + paint.measureText(name) + 2 * PAD_DP * s, textY + TEXT_H_DP * s, paint)
        paint.color = 0xff202020.toInt()
        canvas.drawText(name, textX + PAD_DP * s, textY + (TEXT_H_DP + TEXT_SIZE_DP * 0.7f) / 2 * s, paint)
    }

    private fun uiScale(): Float = stage?.getUiManager()?.getDpiScale() ?: 1f

    private companion object {
        const val MARGIN_DP = 16f
        const val TEXT_H_DP = 48f
        const val TEXT_SIZE_DP = 20f
        const val PAD_DP = 12f
    }
}
