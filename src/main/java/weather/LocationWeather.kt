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
    private var alertReport: AlertReport? = null
    private val onAlertChange = Signal<AlertReport>()

    init {
        current.onChange.add { readAlerts() }
    }

    /** The alerts in force, from the current weather document; null when it has none. */
    fun getAlertReport(): AlertReport? = alertReport

    /** Fires with each new alert report, when the current weather document changes. */
    fun getOnAlertChange(): Signal<AlertReport> = onAlertChange

    private fun readAlerts() {
        val report = current.getJson()?.get("alerts")?.jsonObject?.let { AlertReport.fromJson(it) }
        alertReport = report
        if (report != null) onAlertChange.dispatch(report)
    }
}
