package ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import rs.lib.mp.pixi.DisplayObject

/** An icon shown in a button: its image, drawn in a square of [size]. */
class Icon(@JvmField val id: String, private val image: Bitmap) : DisplayObject() {
    @JvmField
    var size = 0f

    override fun drawPlaceholder(canvas: Canvas, paint: Paint) {
        canvas.drawBitmap(image, null, RectF(0f, 0f, size, size), paint)
    }
}
