package yo.location.ui.mp.search

import android.os.Bundle
import app.location.LocationInfoRegistry
import locale.LocaleSettings
import rs.core.event.Signal
import searchcontext.SearchContext
import searchevent.SearchEvent
import searchlist.SearchItem
import yo.lib.mp.model.YoModel

/**
 * The state and rules of the location search screen. With no query the list shows the recent
 * locations, which the user may reorder, remove (with undo) and change through a picker; with a
 * query it shows the places the search platform finds. Choosing
 * a row selects that location (in the first-run home search: makes it the home) and closes the
 * screen; in picker mode the choice only goes back to whoever opened the picker.
 * It outlives the screen's views: [detach] drops their listeners, the next view observes again.
 */
class LocationSearchViewModel {
    enum class SearchState { STATE_RECENTS, STATE_SEARCHING, STATE_FOUND, STATE_NOT_FOUND, STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION }

    /** [itemChanges]: one row shows a changed item. */
    class LocationEvents {
        val itemChanges = Signal<LocationItemChange>()
    }

    private enum class Action(val label: String) { SELECT("Select"), CHANGE("Change..."), DELETE("Delete") }

    /** Search while typing (else only on submit); animate list changes. */
    var isSearchEnabled = false
    var isAnimated = false

    val listItems = Signal<List<LocationListItem>>(emptyList())
    val searchState = Signal(SearchState.STATE_RECENTS)
    /** Asks the screen to keep its keyboard visibility for the next opening. */
    val keyboardEvents = Signal<Boolean>()
    val selectedIndex = Signal<Int>()
    val scrollIndex = Signal<Int>()
    /** The row to highlight: the best match. */
    val searchIndex = Signal<Int>()
    /** Part of the query to select: start and end. */
    val selectionRange = Signal<Array<Int>>()
    val locationEvents = LocationEvents()
    val editorHint = Signal<String>()
    val searchQuery = Signal<String>()
    /** The list's heading, and the hint it shows when there is none. */
    val inputText = Signal<String>()
    val inputHint = Signal<String>()
    /** The status line. */
    val textUpdates = Signal<String>()
    val clearRequests = Signal<Unit>()
    /** The picker opened: focus the query. */
    val pickerRequests = Signal<Unit>()
    val loadingState = Signal<Boolean>()
    val itemEvents = Signal<SearchEvent>()
    val openPicker = Signal<Unit>()
    /** The menu of the row last asked for, as items labelled with the actions. */
    val searchResults = Signal<List<LocationListItem>>()

    /** Set by whoever opened the screen: gets the result extras when a row is chosen. */
    var onResult: ((Bundle) -> Unit)? = null

    private val signals = listOf(
        listItems, searchState, keyboardEvents, selectedIndex, scrollIndex, searchIndex, selectionRange,
        locationEvents.itemChanges, editorHint, searchQuery, inputText, inputHint, textUpdates, clearRequests,
        pickerRequests, loadingState, itemEvents, openPicker, searchResults,
    )
    private lateinit var context: SearchContext
    private var initialHomeSearch = false
    private var pickerMode = false
    private var keyboardVisible = false
    private var query = ""
    private var searchCount = 0 // an answer counts only for the latest search
    private var menu = emptyList<Action>()
    private var changeTarget: LocationListItem? = null
    private var onItemRemoveRequest: (Int, SearchItem) -> Unit = { _, _ -> }

    private val locationManager get() = YoModel.locationManager

    fun initialize(context: SearchContext) { this.context = context }

    fun setInitialHomeSearch(value: Boolean) { initialHomeSearch = value }

    fun setPickerMode(value: Boolean) { pickerMode = value }

    fun setKeyboardVisible(visible: Boolean) {
        keyboardVisible = visible
        keyboardEvents.dispatch(visible)
    }

    fun setOnItemRemoveRequest(callback: (Int, SearchItem) -> Unit) { onItemRemoveRequest = callback }

    fun saveState(state: MutableMap<String, Any?>) { state[KEY_QUERY] = query }

    fun restoreState(state: Map<String, Any?>) { query = state[KEY_QUERY] as? String ?: "" }

    fun loadInitialState() {
        val hint = if (pickerMode) "Choose a place" else if (initialHomeSearch) "Find your home location" else "Search location"
        editorHint.dispatch(LocaleSettings.getString(hint))
        inputHint.dispatch(LocaleSettings.getString("No recent locations"))
        if (query.isBlank()) {
            showRecents()
        } else {
            searchQuery.dispatch(query)
            selectionRange.dispatch(arrayOf(0, query.length))
            search()
        }
        if (pickerMode) pickerRequests.dispatch(Unit)
    }

    /** Back on screen: the recents may have been renamed or changed meanwhile. */
    fun resume() {
        if (query.isBlank()) listItems.dispatch(recentItems())
    }

    fun detach() = signals.forEach { it.removeAll() }

    /** Drops the answers of running searches. */
    fun release() { searchCount++ }

    fun updateQuery(text: String) {
        if (text == query) return
        query = text
        if (text.isBlank()) showRecents() else if (isSearchEnabled) search()
    }

    fun clearSearch() {
        query = ""
        clearRequests.dispatch(Unit)
        showRecents()
    }

    fun submitSearch() {
        itemEvents.dispatch(SearchEvent(SearchEvent.HIDE_KEYBOARD))
        if (!isSearchEnabled && query.isNotEmpty()) search()
    }

    /** Closes the screen, except the first-run home search while no home is known. */
    fun closeSearch() {
        if (initialHomeSearch && !locationManager.isResolved()) return
        keyboardEvents.dispatch(keyboardVisible)
        itemEvents.dispatch(SearchEvent(SearchEvent.HIDE_KEYBOARD))
        context.close { it is LocationSearchFragment && it.getViewModel() === this }
    }

    /** Back clears the query first, then closes the screen. */
    fun onBackRequested(): Boolean {
        if (query.isNotEmpty()) clearSearch() else closeSearch()
        return true
    }

    fun selectItem(item: LocationListItem) = selectedIndex.dispatch(listItems.value.indexOf(item))

    fun onItemPressed(item: SearchItem) {
        val id = (item as LocationListItem).locationId
        val changed = pickerMode || id != locationManager.resolveId(locationManager.getSelectedId())
        if (!pickerMode) {
            locationManager.recents.remove(id)
            locationManager.recents.add(0, id)
            if (initialHomeSearch) {
                locationManager.setHomeId(id)
                locationManager.commit()
            } else {
                locationManager.select(id)
            }
        }
        onResult?.invoke(Bundle().apply {
            putString("extra_location_id", id)
            putBoolean("exta_location_changed", changed)
        })
        closeSearch()
    }

    fun onItemSelected(item: LocationListItem) {
        menu = if (showsRecents()) Action.values().toList() else listOf(Action.SELECT)
        searchResults.dispatch(menu.map { LocationListItem(item.locationId, LocaleSettings.getString(it.label)) })
    }

    fun onItemMenuAction(index: Int, item: LocationListItem) {
        when (menu[index]) {
            Action.SELECT -> onItemPressed(item)
            Action.CHANGE -> { changeTarget = item; openPicker.dispatch(Unit) }
            Action.DELETE -> onItemSwiped(listItems.value.indexOf(item))
        }
    }

    /** The picker opened by "Change..." chose a place: it takes the changed row's place. */
    fun onPicked(id: String) {
        val target = changeTarget ?: return
        changeTarget = null
        val index = listItems.value.indexOf(target)
        // A place already listed is not listed twice.
        if (index >= 0 && listItems.value.none { it.locationId == id }) showItem(index, LocationListItem(id, nameOf(id)))
    }

    fun itemAt(index: Int): LocationListItem = listItems.value[index]

    /** Drag: [first] takes [second]'s place. */
    fun moveItem(first: LocationListItem, second: LocationListItem) {
        val items = listItems.value.toMutableList()
        val to = items.indexOf(second)
        items.remove(first)
        items.add(to, first)
        setItems(items)
    }

    /** A row removed by the view goes, with undo. */
    fun removeItem(item: SearchItem) = onItemSwiped(listItems.value.indexOf(item))

    /** A row changed by the view shows its new item. */
    fun updateItem(item: SearchItem) = showItem(listItems.value.indexOf(item), item as LocationListItem)

    fun refresh() = if (query.isBlank()) showRecents() else search()

    /** Removes the row (from the recents too while they are shown); the screen offers an undo. */
    fun onItemSwiped(position: Int) {
        val items = listItems.value
        if (position !in items.indices) return
        val item = items[position]
        setItems(items.filterIndexed { i, _ -> i != position })
        onItemRemoveRequest(position, item)
    }

    fun restoreItem(index: Int, item: LocationListItem) {
        setItems(listItems.value.toMutableList().apply { add(index.coerceAtMost(size), item) })
        scrollIndex.dispatch(index)
    }

    /** The shown list; while it is the recents, they are kept in its order. */
    private fun setItems(items: List<LocationListItem>) {
        if (showsRecents()) {
            locationManager.recents.clear()
            locationManager.recents.addAll(items.map { it.locationId })
        }
        listItems.dispatch(items)
    }

    /** Row [index] shows [item]; the list (and the recents, while shown) keep it without a new list. */
    private fun showItem(index: Int, item: LocationListItem) {
        if (index < 0) return
        listItems.value = listItems.value.toMutableList().also { it[index] = item }
        if (showsRecents()) locationManager.recents[index] = item.locationId
        locationEvents.itemChanges.dispatch(LocationItemChange(index, item))
    }

    private fun showsRecents() = searchState.value.let { it == SearchState.STATE_RECENTS || it == SearchState.STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION }

    private fun recentItems() = locationManager.recents.map { LocationListItem(it, nameOf(it)) }

    /** The recents; in the first-run home search the home is still sought while it is unknown. */
    private fun showRecents() {
        searchCount++
        val items = recentItems()
        val homeSought = initialHomeSearch && !locationManager.isResolved()
        searchState.dispatch(if (homeSought) SearchState.STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION else SearchState.STATE_RECENTS)
        listItems.dispatch(items)
        inputText.dispatch(if (items.isEmpty()) "" else LocaleSettings.getString("Recent locations"))
        textUpdates.dispatch("")
    }

    private fun search() {
        val count = ++searchCount
        searchState.dispatch(SearchState.STATE_SEARCHING)
        loadingState.dispatch(true)
        textUpdates.dispatch(LocaleSettings.getString("Searching..."))
        context.platform.search(query) { ids ->
            if (count != searchCount) return@search
            loadingState.dispatch(false)
            listItems.dispatch(ids.map { LocationListItem(it, nameOf(it)) })
            searchState.dispatch(if (ids.isEmpty()) SearchState.STATE_NOT_FOUND else SearchState.STATE_FOUND)
            inputText.dispatch(LocaleSettings.getString("Search results"))
            textUpdates.dispatch(if (ids.isEmpty()) LocaleSettings.getString("Nothing found") else "")
            if (ids.isNotEmpty()) searchIndex.dispatch(0)
        }
    }

    private fun nameOf(id: String): String = LocationInfoRegistry.find(id)?.getName() ?: id

    private companion object {
        const val KEY_QUERY = "query"
    }
}
