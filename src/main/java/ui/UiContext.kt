package ui

import rs.lib.mp.pixi.Renderer
import view.ForecastPanel

/** What the screen's UI works with: the renderer and the forecast panel. */
class UiContext(@JvmField val renderer: Renderer, private val forecastPanel: ForecastPanel) {
    fun getRenderer(): Renderer = renderer

    fun getForecastPanel(): ForecastPanel = forecastPanel
}
