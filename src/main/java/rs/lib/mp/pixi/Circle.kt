package rs.lib.mp.pixi

import android.graphics.Canvas
import android.graphics.Paint

/** A filled circle centred on its position. */
class Circle : DisplayObject() {
    private var color = 0
    private var radius = 0f

    /** An RGB colour such as 0xaf1900. */
    fun setColor(value: Int) {
        color = value
    }

    fun setRadius(value: Float) {
        radius = value
    }

    fun getRadius(): Float = radius

    override fun drawPlaceholder(canvas: Canvas, paint: Paint) {
        paint.color = color or (0xff shl 24)
        canvas.drawCircle(0f, 0f, radius, paint)
    }
}
