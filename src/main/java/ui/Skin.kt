package ui

import android.graphics.Canvas
import android.graphics.Paint

/** Draws a control's background. Style values come from the theme under the control's style name. */
abstract class Skin {
    abstract fun draw(control: Control, canvas: Canvas, paint: Paint)

    /** The value of [key] in the style [styleName], or null when the style has none. */
    protected fun styleValue(styleName: String, key: String): Any? = STYLES[styleName]?.get(key)

    private companion object {
        /** The theme: style name -> property -> value. */
        val STYLES = mapOf(
            "round-button" to mapOf("backgroundColor" to 0x000000, "selectedColor" to 0x1e88e5, "backgroundAlpha" to 0.35f),
        )
    }
}
