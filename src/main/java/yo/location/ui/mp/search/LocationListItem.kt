package yo.location.ui.mp.search

import searchlist.SearchItem

/** A row of the search list: a location, and whether it is one of the saved (recent) ones. */
data class LocationListItem(val locationId: String, val name: String, val isRecent: Boolean) : SearchItem {
    override fun label(): String = name
}
