package location

import app.location.LocationIds
import app.location.LocationInfoRegistry
import app.location.LocationManagerDelta
import rs.core.event.DeltaEvent
import rs.core.event.RsEvent
import rs.core.event.Signal
import rs.core.event.ValueEvent
import weather.LocationWeather

/**
 * The app's locations: the selected one and the home location, on the main thread. Selecting
 * tells [onChange] at once; home changes reach [events] on commit().
 */
class LocationManager {
    /** The selected location entry. */
    class Selection(@JvmField var locationId: String?)

    @JvmField
    val events = Signal<DeltaEvent>()
    @JvmField
    val onChange = Signal<ValueEvent>()
    @JvmField
    val selected = Selection(LocationInfoRegistry.setting("selected"))
    private var homeId: String? = LocationInfoRegistry.setting("home")
    /** The user's recent locations, most recent first (the places file's "recent" list at start). */
    @JvmField
    val recents: MutableList<String> = LocationInfoRegistry.settingList("recent").toMutableList()
    private var delta: LocationManagerDelta? = null

    /** The concrete id that [id] stands for: "#home" gives the home location's id. */
    fun resolveId(id: String?): String? = if (id == LocationIds.HOME) homeId else id?.let { LocationIds.normalize(it) }

    fun getSelectedId(): String? = selected.locationId

    /** The selected location; its weather is loaded by the screen that shows it. */
    fun getSelectedLocation(): Location = Location(checkNotNull(getSelectedId()), LocationWeather())

    /** Whether the selected location is known: "#home" is, once the home location is. */
    fun isResolved(): Boolean = resolveId(getSelectedId()) != null

    fun select(id: String) {
        selected.locationId = LocationIds.normalize(id)
        refresh()
    }

    fun isHomeEnabled(): Boolean = homeId != null

    /** The home location's id; null until it is known (the first run). */
    fun getCurrentHome(): String? = homeId

    fun getHomeId(): String? = homeId

    fun setHomeId(id: String) {
        homeId = LocationIds.normalize(id)
        val d = delta ?: LocationManagerDelta().also { delta = it }
        d.isHomeChanged = true
        d.isLocationChanged = d.isLocationChanged || getSelectedId() == LocationIds.HOME
    }

    /** Applies the locations' edits (such as a new name), then tells [events] what changed. */
    fun commit() {
        LocationInfoRegistry.all().forEach { it.apply() }
        val d = delta ?: return
        delta = null
        events.dispatch(DeltaEvent(RsEvent.changeType(), d))
    }

    /** Tells [onChange] listeners to read the locations again. */
    fun refresh() {
        onChange.dispatch(ValueEvent(RsEvent.changeType(), getSelectedId()))
    }
}
