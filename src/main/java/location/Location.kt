package location

import app.location.LocationInfo
import app.location.LocationInfoRegistry
import weather.LocationWeather
import yo.lib.mp.model.YoModel

/**
 * A location as the screen shows it: its id as chosen (an alias such as "#home" or a concrete id),
 * its resolved info and its weather.
 */
class Location(private val abstractId: String, @JvmField val weather: LocationWeather) {
    fun getAbstractId(): String = abstractId

    /** The concrete id that the chosen id resolves to now. */
    fun getId(): String = checkNotNull(YoModel.locationManager.resolveId(abstractId))

    fun getInfo(): LocationInfo = checkNotNull(LocationInfoRegistry.find(getId()))
}
