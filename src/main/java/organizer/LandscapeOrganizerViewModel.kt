package organizer

import androidx.lifecycle.ViewModel
import datamap.ArgsMap
import rs.core.event.Signal
import rs.core.event.SimpleSignal
import yo.lib.mp.model.ui.LandscapeOrganizerResult

/**
 * The landscape organizer's state: the landscapes by category and the selected one. Picking a
 * landscape ends the organizer with a [LandscapeOrganizerResult].
 */
class LandscapeOrganizerViewModel(landscapes: List<LandscapeItem>) : ViewModel() {
    /** What the organizer was opened with. Ads are set up when the organizer is built. */
    class Options(val selectedLandscapeId: String?, val isPersonalizedAdsEnabled: Boolean)

    var items: List<LandscapeItem> = landscapes
        private set
    var selectedId: String? = null
        private set
    /** The last filter text typed in a category's list. */
    private var categoryQuery = ""
    /** Dispatched when items or the selection change. */
    val changed = SimpleSignal()
    private var options = Options(null, false)
    private var edited = false
    /** Landscapes whose items were changed while the organizer was open. */
    private val changedIds = HashSet<String>()
    private var onResult: ((LandscapeOrganizerResult) -> Unit)? = null
    private var onRemove: (() -> Unit)? = null
    private val moreClick = Signal<ArgsMap>()

    fun moreClickEvent(): Signal<ArgsMap> = moreClick

    fun setOnResultCallback(cb: (LandscapeOrganizerResult) -> Unit) {
        onResult = cb
    }

    fun setOnRemoveCallback(cb: () -> Unit) {
        onRemove = cb
    }

    /** Options without a landscape (the defaults) keep the one the organizer has. */
    fun applyOptions(o: Options) {
        options = if (o.selectedLandscapeId == null) Options(options.selectedLandscapeId, o.isPersonalizedAdsEnabled) else o
        select(options.selectedLandscapeId)
    }

    /** New options for an organizer on screen; one that can't take them asks to be removed. */
    fun onReopen(o: Options) {
        if (requiresRecreate(o)) onRemove?.invoke() else applyOptions(o)
    }

    fun requiresRecreate(o: Options): Boolean = o.isPersonalizedAdsEnabled != options.isPersonalizedAdsEnabled

    /** "More" on a category: its landscapes go to the categories list. */
    fun openCategory(categoryId: String) {
        val list = items.filter { it.categoryId == categoryId }
        moreClick.dispatch(ArgsMap(mapOf("categoryItem" to LandscapeItem.toJson(list), "query" to categoryQuery)))
    }

    fun pick(id: String) {
        selectedId = id
        onResult?.invoke(LandscapeOrganizerResult(id, id in changedIds, edited))
    }

    /** Back leaves a selection that was not picked; false when there is none. */
    fun onBack(): Boolean {
        if (selectedId == options.selectedLandscapeId) return false
        select(options.selectedLandscapeId)
        return true
    }

    /** A category's list as the categories screen holds it. */
    fun setCategoryItems(list: List<LandscapeItem>) {
        val category = list.firstOrNull()?.categoryId ?: return
        val others = items.filter { it.categoryId != category }
        val at = items.indexOfFirst { it.categoryId == category }.coerceIn(0, others.size)
        edit(others.subList(0, at) + list + others.subList(at, others.size))
    }

    fun selectCategoryItem(item: LandscapeItem) = select(item.id)

    fun onCategoryText(text: String) {
        categoryQuery = text
    }

    fun updateCategoryItem(item: LandscapeItem) {
        if (edit(items.map { if (it.id == item.id) item else it })) changedIds.add(item.id)
    }

    fun onCategoryItemClick(item: LandscapeItem) = pick(item.id)

    private fun select(id: String?) {
        selectedId = id
        changed.dispatch()
    }

    /** False when [list] is what the organizer has. */
    private fun edit(list: List<LandscapeItem>): Boolean {
        if (list == items) return false
        items = list
        edited = true
        changed.dispatch()
        return true
    }

    companion object {
        fun readOptions(args: ArgsMap): Options {
            val map = args.toMap()
            return Options(map["selectedLandscapeId"] as String?, map["enable_personalized_ads"] as? Boolean ?: false)
        }
    }
}
