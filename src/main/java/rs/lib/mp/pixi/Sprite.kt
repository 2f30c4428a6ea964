package rs.lib.mp.pixi

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/** Shows one image with its top left corner at the local origin (move it with the pivot). */
class Sprite(private val image: Bitmap) : DisplayObject() {
    override fun drawPlaceholder(canvas: Canvas, paint: Paint) {
        canvas.drawBitmap(image, 0f, 0f, paint)
    }
}
