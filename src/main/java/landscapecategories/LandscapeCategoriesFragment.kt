/*
 * Shows one category's landscapes in a list that the text field filters. The view model holds the
 * items and the filter text, so both outlive a recreated view. Typing stores the text in the model
 * and refills the adapter from its visible items; taps and long presses send the picked item to
 * the model.
 */
package landscapecategories

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import categorymodel.LandscapeCategoriesViewModel
import organizer.LandscapeItem
import yo.app.R

/**
 * A category's full list of landscapes, from the arguments "categoryItem" (JSON) and "query" (the
 * filter text). Tap picks a landscape, long press selects it, typing filters the list.
 */
class LandscapeCategoriesFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.landscape_categories, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val model = ViewModelProviders.of(this).get(LandscapeCategoriesViewModel::class.java)
        val args = requireArguments()
        // Seeds the items from the argument only while the model has none, so a recreated view
        // keeps the model's list; a missing argument parses as "[]".
        if (model.itemsChange.value.isEmpty()) model.itemsChange.dispatch(LandscapeItem.fromJson(args.getString("categoryItem") ?: "[]"))
        val adapter = ArrayAdapter<LandscapeItem>(requireContext(), android.R.layout.simple_list_item_1)
        val list = view.findViewById<ListView>(R.id.list)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, i, _ -> model.itemClick.dispatch(checkNotNull(adapter.getItem(i))) }
        list.setOnItemLongClickListener { _, _, i, _ ->
            model.itemSelected.dispatch(checkNotNull(adapter.getItem(i)))
            true
        }
        val filter = view.findViewById<EditText>(R.id.filter)
        filter.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Dispatches the text before refilling, because visibleItems() is read right after and
            // must see the new filter.
            override fun afterTextChanged(s: Editable) {
                model.textChange.dispatch(s.toString())
                adapter.clear()
                adapter.addAll(model.visibleItems())
            }
        })
        // Setting the text fires afterTextChanged, which fills the list for the first time; a
        // restored fragment uses the model's last filter text rather than the "query" argument.
        filter.setText(if (savedInstanceState == null) args.getString("query") ?: "" else model.textChange.value)
    }
}
