package app.location

import java.util.TimeZone
import rs.core.astro.GeoPosition
import rs.core.event.DeltaEvent
import rs.core.event.EventDispatcher
import rs.core.event.RsEvent
import time.TimeUtils

/** The raw record behind a LocationInfo; null fields are unknown. */
data class LocationInfoData(
    var id: String? = null,
    var name: String? = null,
    var customName: String? = null,
    var country: String? = null,
    var position: GeoPosition? = null,
    var timeZone: String? = null,
    /** The radar map covers this place, whatever its country. */
    var radar: Boolean = false,
)

/**
 * What is known of one location. An info made with setOverride mirrors the info it overrides
 * ([next]) wherever its own data is unknown. Edits (setName/resetName) reach [listeners], on the
 * main thread, when apply() is called. Once sealed, only the thread that sealed it may edit it.
 */
class LocationInfo(private val data: LocationInfoData) {
    @JvmField
    val listeners = EventDispatcher()
    var next: LocationInfo? = null
        private set
    private var nameChanged = false
    private var sealedBy: Thread? = null

    val id: String get() = data.id ?: next?.id ?: ""
    /** The id of the info this one overrides. */
    val overrideId: String? get() = next?.id
    val position: GeoPosition? get() = data.position ?: next?.position

    /** The display name: a custom name if one is set, else the place's own. */
    fun getName(): String = data.customName ?: data.name ?: next?.getName() ?: id

    fun getCountryCode(): String? = data.country ?: next?.getCountryCode()

    fun isRussia(): Boolean = getCountryCode() == "RU"

    fun hasRadar(): Boolean = data.radar || next?.hasRadar() == true

    private fun timeZone(): String? = data.timeZone ?: next?.timeZone()

    fun isComplete(): Boolean = id != "" && position != null && timeZone() != null

    fun isEnabled(): Boolean = isComplete()

    /** The location's UTC offset in hours, now (summer time included). */
    fun utcOffsetHours(): Float = TimeZone.getTimeZone(timeZone() ?: "UTC").getOffset(TimeUtils.currentTimeMs()) / 3600000f

    fun getTimeValue(): Float = utcOffsetHours()

    fun unsealedCopy(): LocationInfo = LocationInfo(data.copy()).also { it.next = next }

    fun seal() {
        sealedBy = Thread.currentThread()
    }

    fun setOverride(info: LocationInfo) {
        checkEditable()
        next = info
    }

    fun setName(name: String) {
        checkEditable()
        nameChanged = nameChanged || data.customName != name
        data.customName = name
    }

    fun resetName() {
        checkEditable()
        nameChanged = nameChanged || data.customName != null
        data.customName = null
    }

    /** Tells the listeners about the edits made since the last apply. */
    fun apply() {
        if (!nameChanged) return
        nameChanged = false
        listeners.dispatch(DeltaEvent(RsEvent.changeType(), LocationInfoDelta()))
    }

    private fun checkEditable() {
        check(sealedBy == null || sealedBy === Thread.currentThread()) { "LocationInfo $id is sealed" }
    }
}
