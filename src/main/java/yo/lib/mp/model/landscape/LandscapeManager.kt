package yo.lib.mp.model.landscape

import android.content.Context
import platform.AppContext

/**
 * The landscape list: the landscapes the app has, one info each, and the landscape each location
 * shows (the village unless another was chosen). An id may come in full form
 * ("<domain>.village"), which the list keys by its last part, or as the URL of a photo landscape.
 */
class LandscapeManager {
    private val infos = HashMap<String, LandscapeInfo>()
    private val manifests = linkedMapOf(
        VILLAGE to LandscapeManifest("Village", COUNTRY, VILLAGE_ACTIONS),
        VILLAGE2 to LandscapeManifest("Village 2", COUNTRY, VILLAGE_ACTIONS),
        "americana" to LandscapeManifest("Americana", COUNTRY, null),
        TOWN to LandscapeManifest("Town", CITY, null),
        "airport" to LandscapeManifest("Airport", CITY, null),
        "station" to LandscapeManifest("Station", CITY, null),
        "oriental" to LandscapeManifest("Oriental", CITY, null),
        "seaside" to LandscapeManifest("Seaside", NATURE, null),
        "valley" to LandscapeManifest("Valley", NATURE, null),
        "ocean" to LandscapeManifest("Ocean", NATURE, null),
    )

    /** The app's own landscapes, in the organizer's order. */
    val list: List<LandscapeInfo>
        get() = manifests.keys.map { getInfo(it) }

    fun getInfo(id: String): LandscapeInfo {
        val key = if ('/' in id) id else id.substringAfterLast('.')
        return infos.getOrPut(key) { LandscapeInfo(key, manifests[key] ?: LandscapeManifest(key, PHOTO, null)) }
    }

    fun findLandscapeIdForLocationId(locationId: String): String? = prefs().getString(locationId, VILLAGE)

    fun setLandscapeIdForLocationId(locationId: String, landscapeId: String) {
        prefs().edit().putString(locationId, getInfo(landscapeId).id).apply()
    }

    private fun prefs() = AppContext.context().getSharedPreferences("location_landscapes", Context.MODE_PRIVATE)

    companion object {
        const val VILLAGE = "village"
        const val VILLAGE2 = "village2"
        const val TOWN = "town"
        const val COUNTRY = "country"
        const val CITY = "city"
        const val NATURE = "nature"
        const val PHOTO = "photo"

        /** The village's actors, each of which can be asked to play a scene. */
        val VILLAGE_ACTIONS = listOf("grandpa", "grandma", "cat", "villager", "pig")
    }
}
