package ui

import rs.core.thread.ThreadController
import rs.lib.mp.pixi.Container
import runtime.RsContext

/**
 * Base of the HUD widgets: a container with a size, a style name (a theme key) and the UI thread
 * it was made on. [doLayout] runs after each size change and when a child is shown or hidden.
 */
open class Control : Container() {
    /** The UI (render) thread; fixed at construction, so it stays valid after stage removal. */
    val threadController: ThreadController = checkNotNull(RsContext.threadController())

    private var styleName = ""
    private var w = 0f
    private var h = 0f

    fun getWidth(): Float = w

    fun getHeight(): Float = h

    fun setSize(width: Float, height: Float) {
        w = width
        h = height
        doLayout()
    }

    /** Places the children for the current size. */
    open fun doLayout() {}

    /** A child shown or hidden may take its place only now. */
    override fun childVisibilityChanged() = doLayout()

    open fun getStyleName(): String = styleName

    open fun setStyleName(value: String) {
        styleName = value
    }
}
