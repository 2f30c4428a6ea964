package ui

import android.graphics.Canvas
import android.graphics.Paint
import kotlin.math.min

/**
 * A tappable control drawn as its skin with an icon on top. A tap ([click]) flips the selection
 * of a toggle button before [doAction] runs.
 */
open class Button : Control() {
    private var interactive = false
    private var focusable = false
    private var toggleable = false
    private var selected = false
    private var iconCentered = false
    private var skin: Skin? = null
    private var icon: Icon? = null

    fun setInteractive(value: Boolean) {
        interactive = value
    }

    fun isInteractive(): Boolean = interactive

    /** Whether key (D-pad) focus may land on this button. */
    fun setFocusable(value: Boolean) {
        focusable = value
    }

    fun setToggleable(value: Boolean) {
        toggleable = value
    }

    fun isSelected(): Boolean = selected

    /** Sets the toggle state only; no action runs. */
    fun setSelected(value: Boolean) {
        selected = value
    }

    fun setDefaultSkin(value: Skin) {
        skin = value
    }

    fun getSkin(): Skin? = skin

    fun setIconCentered(value: Boolean) {
        iconCentered = value
        layoutIcon()
    }

    /** Shows [value] in place of the current icon, under the other children. */
    fun setCurrIcon(value: Icon?) {
        if (icon === value) return
        icon?.let { removeChild(it) }
        icon = value
        value?.let { addChildAt(it, 0) }
        layoutIcon()
    }

    /** A tap: acts only when interactive and visible; a toggle flips its selection first. */
    fun click() {
        if (!interactive || !isVisible) return
        if (toggleable) selected = !selected
        doAction()
    }

    /** What a tap does; runs on the UI thread. */
    open fun doAction() {}

    override fun doLayout() {
        super.doLayout()
        layoutIcon()
    }

    override fun drawPlaceholder(canvas: Canvas, paint: Paint) {
        skin?.draw(this, canvas, paint)
    }

    /** The icon takes 60% of the shorter side, centred or at the left, always centred vertically. */
    private fun layoutIcon() {
        val icon = icon ?: return
        icon.size = 0.6f * min(getWidth(), getHeight())
        icon.x = if (iconCentered) (getWidth() - icon.size) / 2 else (getHeight() - icon.size) / 2
        icon.y = (getHeight() - icon.size) / 2
    }
}
