package view

import android.graphics.Canvas
import android.graphics.Paint
import ui.Control

/** A HUD panel; its placeholder is a rectangle of its size in [color]. */
open class HudPanel(private val color: Int) : Control() {
    override fun drawPlaceholder(canvas: Canvas, paint: Paint) {
        paint.color = color
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), paint)
    }
}
