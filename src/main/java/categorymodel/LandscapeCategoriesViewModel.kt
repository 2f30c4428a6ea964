package categorymodel

import androidx.lifecycle.ViewModel
import organizer.LandscapeItem
import rs.core.event.Signal

/** One category's landscapes as the categories list shows them, filtered by the typed text. */
class LandscapeCategoriesViewModel : ViewModel() {
    val itemsChange = Signal<List<LandscapeItem>>()
    val itemSelected = Signal<LandscapeItem>()
    val itemClick = Signal<LandscapeItem>()
    val textChange = Signal("")
    val itemChanged = Signal<LandscapeItem>()

    var items: List<LandscapeItem> = emptyList()
        private set

    fun load(list: List<LandscapeItem>) {
        items = list
        itemsChange.dispatch(list)
    }

    fun visibleItems(): List<LandscapeItem> = items.filter { it.title.contains(textChange.value, ignoreCase = true) }
}
