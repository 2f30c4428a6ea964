package props

import android.graphics.Canvas
import android.graphics.Paint
import rs.lib.mp.pixi.DisplayObject

/** A fixed piece of a scene at depth z; higher depth draws on top. */
open class Prop(name: String) : DisplayObject() {
    var z = 0f
    var depth = 0

    init {
        setName(name)
    }

    override fun drawPlaceholder(canvas: Canvas, paint: Paint) {
        paint.color = 0xff8d6e63.toInt()
        canvas.drawRect(-20f, -20f, 20f, 0f, paint)
    }
}
