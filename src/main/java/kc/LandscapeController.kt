package kc

import ke.AppWindow
import landscape.Landscape
import rs.core.event.Signal
import rs.lib.mp.pixi.Stage
import ui.UiContext

/** The scenes' handle on the window's landscape: its loading, scene, size, stage and UI context. */
class LandscapeController(private val window: AppWindow, @JvmField val context: UiContext) {
    /** Fires when a landscape load has finished. */
    val loadEvent: Signal<Any?>
        get() = window.loader.onLoaded

    val width: Float
        get() = window.stage.pixelWidth().toFloat()

    val height: Float
        get() = window.stage.pixelHeight().toFloat()

    fun isLoading(): Boolean = window.loader.isLoading()

    fun landscape(): Landscape = window.screen.getLandscapeViewport().landscape

    /** Shows the landscape's camera preset [name]. */
    fun setSceneName(name: String) = landscape().showView(name) {}

    fun requireStage(): Stage = checkNotNull(landscape().root.stage)
}
