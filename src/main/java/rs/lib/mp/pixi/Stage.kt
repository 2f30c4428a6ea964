package rs.lib.mp.pixi

/** The root of a display tree: objects added under it are on the stage. */
open class Stage : Container() {
    private val uiManager = UiManager()
    private var pixelWidth = 0
    private var pixelHeight = 0

    init {
        stage = this
    }

    fun getUiManager(): UiManager = uiManager

    /** The size in pixels of the surface that shows the stage. */
    fun pixelWidth(): Int = pixelWidth

    fun pixelHeight(): Int = pixelHeight

    /** Set by the view that shows the stage, when its size changes. */
    fun setPixelSize(width: Int, height: Int) {
        pixelWidth = width
        pixelHeight = height
    }
}
