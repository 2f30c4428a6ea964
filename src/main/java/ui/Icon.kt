package ui

import android.graphics.Canvas
import android.graphics.Paint
import rs.lib.mp.pixi.DisplayObject

/** An icon shown in a button; its placeholder is a white square of [size]. */
class Icon(@JvmField val id: String) : DisplayObject() {
    @JvmField
    var size = 0f

    override fun drawPlaceholder(canvas: Canvas, paint: Paint) {
        paint.color = 0xffffffff.toInt()
        canvas.drawRect(0f, 0f, size, size, paint)
    }
}
