package ui

import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.min

/**
 * A round filled background. Its colour and alpha come from the style properties named by
 * [setColorProperty] / [setAlphaProperty], or, when a property is null, from the explicit values;
 * a selected button takes the style's selected colour.
 */
class AlphaSkin : Skin() {
    private var colorProperty: String? = "backgroundColor"
    private var alphaProperty: String? = "backgroundAlpha"
    private var backgroundColor = 0
    private var backgroundAlpha = Float.NaN

    fun setColorProperty(value: String?) {
        colorProperty = value
    }

    fun setAlphaProperty(value: String?) {
        alphaProperty = value
    }

    fun setBackgroundColor(value: Int) {
        backgroundColor = value
    }

    /** NaN means unset: the alpha is taken from the style. */
    fun setBackgroundAlpha(value: Float) {
        backgroundAlpha = value
    }

    override fun draw(control: Control, canvas: Canvas, paint: Paint) {
        val style = control.getStyleName()
        // A selected (toggled on) button takes the style's selected colour.
        val colorKey = if ((control as? Button)?.isSelected() == true) "selectedColor" else colorProperty
        val color = colorKey?.let { styleValue(style, it) as Int? } ?: backgroundColor
        val alpha = alphaProperty?.let { styleValue(style, it) as Float? } ?: backgroundAlpha
        if (alpha.isNaN()) return
        paint.color = color or (0xff shl 24)
        paint.alpha = (255 * alpha).toInt()
        val w = control.getWidth()
        val h = control.getHeight()
        canvas.drawRoundRect(0f, 0f, w, h, min(w, h) / 2, min(w, h) / 2, paint)
    }
}
