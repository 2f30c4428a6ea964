/*
 * Shows the organizer's model as a single-choice list and sends taps back to it. onViewCreated
 * builds the model through OrganizerFactoryProvider, subscribes render to model.changed and draws
 * once; onDestroyView unsubscribes it. Each redraw rebuilds rows, which the click listener
 * indexes, so rows must always match the adapter's entries.
 */
package yo.host.ui.landscape

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import bundleutil.BundleToMap
import datamap.ArgsMap
import organizer.LandscapeItem
import organizer.LandscapeOrganizerViewModel
import rs.core.event.Signal
import yo.app.R

/**
 * The landscape organizer: each category's header row ("More" opens its full list) followed by
 * its landscapes; the selected landscape is checked, and tapping one picks it.
 */
class LandscapeOrganizerFragment : Fragment() {
    val onAttached = Signal<Fragment>()
    val onDetached = Signal<Fragment>()
    /** Before and after another activity opened from the organizer. */
    val onBeforeActivityOpen = Signal<Any?>()
    val onAfterActivityClosed = Signal<Any?>()

    private lateinit var model: LandscapeOrganizerViewModel
    private lateinit var list: ListView
    private var rows: List<Any> = emptyList()
    /**
     * Kept as one lambda instance so that remove(render) in onDestroyView drops the same listener
     * that add() registered.
     */
    private val render = { show() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttached.dispatch(this)
    }

    override fun onDetach() {
        super.onDetach()
        onDetached.dispatch(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_landscape_organizer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        model = ViewModelProviders.of(this, OrganizerFactoryProvider.getFactory()).get(LandscapeOrganizerViewModel::class.java)
        // The argument options are applied only on first creation; after recreation the ViewModel
        // provider returns the same model, which already holds them.
        if (savedInstanceState == null) {
            model.applyOptions(LandscapeOrganizerViewModel.readOptions(ArgsMap(BundleToMap.convert(requireArguments()))))
        }
        list = view.findViewById(R.id.list)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.setOnItemClickListener { _, _, i, _ ->
            val row = rows[i]
            // Rows that are not LandscapeItem are category ids (the headers), so the String cast
            // opens that category.
            if (row is LandscapeItem) model.pick(row.id) else model.openCategory(row as String)
        }
        model.changed.add(render)
        show()
    }

    override fun onDestroyView() {
        model.changed.remove(render)
        super.onDestroyView()
    }

    /** Its own back: leaves a selection that was not picked. */
    fun handleBackPressed(): Boolean = model.onBack()

    private fun show() {
        // groupBy keeps first-seen category order, e.g. items a:country, b:city, c:country give
        // rows country, a, c, city, b.
        rows = model.items.groupBy { it.categoryId }.flatMap { (category, items) -> listOf<Any>(category) + items }
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, rows.map {
            if (it is LandscapeItem) it.title else "More in $it"
        })
        // Checks the selected landscape's row; when no row matches (-1), any earlier check is
        // cleared.
        val selected = rows.indexOfFirst { it is LandscapeItem && it.id == model.selectedId }
        if (selected >= 0) list.setItemChecked(selected, true) else list.clearChoices()
    }
}
