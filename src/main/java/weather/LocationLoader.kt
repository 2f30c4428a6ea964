package weather

import app.location.LocationController
import app.location.LocationInfoDelta
import rs.core.event.DeltaEvent
import rs.core.event.EventDispatcher
import rs.core.event.RsEvent

/**
 * Loads the weather of the controller's selected location. load() and applyDelta() run on the main
 * thread; the records change and [events] fire (a DeltaEvent with a WeatherDelta) on the
 * controller thread. The constructor only keeps the controller, which is still being built.
 */
class LocationLoader(private val controller: LocationController) {
    private val events = EventDispatcher()
    @JvmField
    val weather = LocationWeather()
    @JvmField
    val cache = WeatherCache()
    val currentLoader: CurrentWeather get() = weather.current
    val forecastLoader: ForecastWeather get() = weather.forecast
    private var requestId: String? = null
    private var disposed = false

    fun events(): EventDispatcher = events

    fun load() {
        val info = controller.getMainInfo() ?: return
        val id = info.id
        requestId = id
        val current = cache.get(info, "current")
        val forecast = cache.get(info, "forecast")
        controller.getThreadController().post {
            // A later load, or dispose, makes this answer stale.
            if (disposed || requestId != id) return@post
            currentLoader.setData(current)
            forecastLoader.setData(forecast)
            events.dispatch(DeltaEvent(RsEvent.changeType(), WeatherDelta().also { it.all = true }))
        }
    }

    /** A renamed location keeps its weather, unless it is no longer the place last loaded. */
    fun applyDelta(delta: LocationInfoDelta) {
        if (controller.getCurrentId() != requestId) load()
    }

    fun dispose() {
        disposed = true
        events.removeAll()
    }
}
