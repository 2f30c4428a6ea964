/*
 * A street prop set at depth z; its placeholder is a filled circle.
 */
package clock

import android.graphics.Canvas
import android.graphics.Paint
import props.Prop

/** The street clock, standing at depth z. */
class Clock(name: String, z: Float) : Prop(name) {
    init {
        this.z = z
    }

    override fun drawPlaceholder(canvas: Canvas, paint: Paint) {
        paint.color = 0xffeeeeee.toInt()
        // Radius 15, centred 30 units above the prop's origin.
        canvas.drawCircle(0f, -30f, 15f, paint)
    }
}
