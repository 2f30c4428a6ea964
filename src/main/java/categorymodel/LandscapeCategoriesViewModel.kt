package categorymodel

import androidx.lifecycle.ViewModel
import organizer.LandscapeItem
import rs.core.event.Signal

/** One category's landscapes as the categories list shows them, filtered by the typed text. */
class LandscapeCategoriesViewModel : ViewModel() {
    val itemsChange = Signal<List<LandscapeItem>>(emptyList())
    val itemSelected = Signal<LandscapeItem>()
    val itemClick = Signal<LandscapeItem>()
    val textChange = Signal("")
    val itemChanged = Signal<LandscapeItem>()

    fun visibleItems(): List<LandscapeItem> = itemsChange.value.filter { it.title.contains(textChange.value, ignoreCase = true) }
}
