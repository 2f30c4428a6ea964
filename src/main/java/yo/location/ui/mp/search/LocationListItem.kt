package yo.location.ui.mp.search

import searchlist.SearchItem

/** A row of the search list: a location and the name it shows. */
data class LocationListItem(val locationId: String, val name: String) : SearchItem {
    override fun label(): String = name
}
