package platform

import stubs.LocationSearchServer

/** A place search service: answers a query with the ids of the matching places, later, on the main thread. */
fun interface SearchPlatform {
    fun search(query: String, callback: (List<String>) -> Unit)
}

/** The services the app's screens run on. */
object Platforms {
    @JvmField
    val defaultPlatform: SearchPlatform = LocationSearchServer
}
