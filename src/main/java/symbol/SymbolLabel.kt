/*
 * Paints its text in dark grey at size 20, centred horizontally on the origin.
 */
package symbol

import android.graphics.Canvas
import android.graphics.Paint
import rs.lib.mp.pixi.DisplayObject

/** A line of text centred above its origin. */
class SymbolLabel(val text: String) : DisplayObject() {
    override fun drawPlaceholder(canvas: Canvas, paint: Paint) {
        paint.color = 0xff222222.toInt()
        paint.textSize = 20f
        paint.textAlign = Paint.Align.CENTER
        // With the baseline at y 0, the glyphs stand above the origin, apart from descenders.
        canvas.drawText(text, 0f, 0f, paint)
    }
}
