package weather

import kotlinx.serialization.json.JsonObject
import rs.core.event.Event
import rs.core.event.RsEvent
import rs.core.event.Signal

/**
 * One weather document of a location: the loaded data, unless a canned document overrides it.
 * Each change is told to [onChange].
 */
open class WeatherRecord {
    @JvmField
    val onChange = Signal<Event>()
    private var data: JsonObject? = null
    private var override: JsonObject? = null

    /** The document in force. */
    fun getJson(): JsonObject? = override ?: data

    fun setData(json: JsonObject) {
        data = json
        onChange.dispatch(RsEvent(RsEvent.changeType()))
    }

    /** Overrides the loaded data with [json]; null drops the override. */
    fun setJson(json: JsonObject?) {
        override = json
        onChange.dispatch(RsEvent(RsEvent.changeType()))
    }
}
