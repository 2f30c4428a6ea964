package landscape

import dc.YoStage
import ke.AppWindow
import rs.core.event.Event
import rs.core.event.RsEvent
import rs.core.event.Signal
import rs.lib.mp.pixi.Container
import ui.UiContext

/**
 * Shows one landscape at a time in its [layer] at the bottom of the window's stage, ticks it with
 * the stage's frames and tells [onLandscapeChange] when another one is shown.
 */
class LandscapeViewport(private val window: AppWindow) {
    @JvmField
    val onLandscapeChange = Signal<Event>()

    /** The scene layer: the landscape and its text overlay. */
    @JvmField
    val layer = Container()
    private var current: Landscape? = null

    val landscape: Landscape
        @JvmName("landscapeValue") get() = checkNotNull(current) { "no landscape shown yet" }

    init {
        window.stage.ticker.onTick.add { dtMs -> current?.tick(dtMs) }
    }

    fun getLandscape(): Landscape = landscape

    fun getStage(): YoStage = window.stage

    fun getContext(): UiContext = window.screen.getUiContext()

    /** The camera animator of the landscape shown. */
    fun animator(): TransformAnimator = landscape.animator()

    /** Puts [next] in place of the landscape shown, which is disposed. */
    fun show(next: Landscape) {
        current?.dispose()
        current = next
        layer.addChildAt(next.root, 0)
        next.onAttach(window)
        onLandscapeChange.dispatch(Event(RsEvent.changeType()))
    }

    fun dispose() {
        current?.dispose()
        current = null
    }
}
