package stubs

import app.location.LocationInfoRegistry
import platform.SearchPlatform
import platform.Threads

/**
 * Stand-in for the location search server. It searches the known places (the places file, read
 * by LocationInfoRegistry): a place matches when its name contains the query, ignoring case;
 * names that start with the query come first, then by name. Like the server, it answers later,
 * on the main thread.
 */
object LocationSearchServer : SearchPlatform {
    override fun search(query: String, callback: (List<String>) -> Unit) {
        val q = query.trim().lowercase()
        val found = LocationInfoRegistry.all().map { it.id to it.getName() }
            .filter { it.second.lowercase().contains(q) }
            .sortedWith(compareBy({ !it.second.lowercase().startsWith(q) }, { it.second }))
            .map { it.first }
        Threads.main().post { callback(found) }
    }
}
