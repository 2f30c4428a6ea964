package landscape

import ke.AppWindow

/** A landscape as the window shows it: with its text overlay over it, at the window's UI scale. */
class LandscapeView {
    private val overlay = TextOverlay()

    fun getTextOverlay(): TextOverlay = overlay

    /** The window's pixels per dp; 1 before the landscape is shown. */
    fun getUiScale(): Float = overlay.stage?.getUiManager()?.getDpiScale() ?: 1f

    fun attach(window: AppWindow) {
        overlay.location = window.modelHolder.location
        window.screen.getLandscapeViewport().layer.addChild(overlay)
    }

    fun dispose() {
        overlay.dispose()
    }
}
