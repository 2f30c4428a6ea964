package warning

import alert.AlertSeverity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The alerts in force at a location. The report's severity and event are its most severe item's. */
class AlertReport(private val provider: AlertProvider?, private val items: List<AlertItem>) {
    private val top = items.maxWithOrNull { a, b -> AlertSeverity.compare(a.severity, b.severity) }

    fun getItems(): List<AlertItem> = items

    fun getSeverity(): String? = top?.severity

    fun getEvent(): AlertEvent? = top?.event

    fun getProvider(): AlertProvider? = provider

    companion object {
        /**
         * Reads a weather document's "alerts" part:
         * `{"provider": "gidromet", "items": [{"id": "a1", "severity": "severe", "event": "wind"}]}`.
         */
        fun fromJson(json: JsonObject): AlertReport {
            val items = json["items"]?.jsonArray.orEmpty().map {
                val item = it.jsonObject
                AlertItem(
                    item.getValue("id").jsonPrimitive.content,
                    item["severity"]?.jsonPrimitive?.content ?: "unknown",
                    item["event"]?.let { e -> AlertEvent(e.jsonPrimitive.content) },
                )
            }
            return AlertReport(json["provider"]?.let { AlertProvider(it.jsonPrimitive.content) }, items)
        }
    }
}
