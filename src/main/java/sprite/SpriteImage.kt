package sprite

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import rs.lib.mp.pixi.Bounded
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Rectangle

/** A placeholder picture: a box (or an oval) of width x height, bottom-centred on its origin. */
class SpriteImage(private val width: Float, private val height: Float, private val color: Int, private val oval: Boolean) :
    DisplayObject(), Bounded {
    override fun localBounds() = Rectangle(-width / 2, -height, width, height)

    override fun drawPlaceholder(canvas: Canvas, paint: Paint) {
        paint.color = color
        val r = RectF(-width / 2, -height, width / 2, 0f)
        if (oval) canvas.drawOval(r, paint) else canvas.drawRect(r, paint)
    }
}
