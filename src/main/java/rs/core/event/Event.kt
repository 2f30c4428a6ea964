package rs.core.event

open class Event(@JvmField val type: String)

class ValueEvent(type: String, @JvmField val value: Any?) : Event(type)

open class RsEvent(type: String) : Event(type) {
    companion object {
        fun changeType(): String = "change"
    }
}

/**
 * A change event whose delta tells what changed (a PendingDelta, LocationInfoDelta,
 * LocationManagerDelta or WeatherDelta).
 */
open class DeltaEvent(type: String, @JvmField val delta: Any) : RsEvent(type)
