package panel

import rs.lib.mp.pixi.Renderer
import ui.Control

/** A panel that covers the whole render surface, with a [blocker] over it. */
open class ScreenPanel(private val renderer: Renderer) : Control() {
    @JvmField
    val blocker = Blocker()

    init {
        addChild(blocker)
    }

    override fun doStageAdded() {
        super.doStageAdded()
        setSize(renderer.getWidth(), renderer.getHeight())
    }

    override fun doLayout() {
        super.doLayout()
        blocker.setSize(getWidth(), getHeight())
    }
}
