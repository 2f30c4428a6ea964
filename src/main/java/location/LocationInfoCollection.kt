package location

import app.location.LocationInfo
import app.location.LocationInfoRegistry

/** The infos of all known locations, by id. */
object LocationInfoCollection {
    fun get(id: String): LocationInfo? = LocationInfoRegistry.find(id)
}
