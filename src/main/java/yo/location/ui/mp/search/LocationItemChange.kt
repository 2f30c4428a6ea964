package yo.location.ui.mp.search

/** One row of the list shows a new item. */
class LocationItemChange(@JvmField val index: Int, @JvmField val item: LocationListItem)
