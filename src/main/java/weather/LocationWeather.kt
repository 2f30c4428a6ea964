package weather

import kotlinx.serialization.json.jsonObject
import rs.core.event.Signal
import warning.AlertReport

/** The current weather and the forecast of one location. */
class LocationWeather {
    @JvmField
    val current = CurrentWeather()
    @JvmField
    val forecast = ForecastWeather()
    private val onAlertChange = Signal<AlertReport>()

    init {
        current.onChange.add { getAlertReport()?.let { onAlertChange.dispatch(it) } }
    }

    /** The alerts in force, from the current weather document; null when it has none. */
    fun getAlertReport(): AlertReport? = current.getJson()?.get("alerts")?.jsonObject?.let { AlertReport.fromJson(it) }

    /** Fires with each new alert report, when the current weather document changes. */
    fun getOnAlertChange(): Signal<AlertReport> = onAlertChange
}
