/*
 * Builds a vertical search panel in code: a bar with the query field, a clear button and a hidden
 * mic button, then a header, a hidden progress bar, a status line, the location list and a hidden
 * ad-settings link. User actions leave only as Signal dispatches. Field edits, the editor action,
 * focus changes, clear, status taps and link taps go out on the view's own signals, and row taps
 * and menu presses go out on searchViewItemCallback. bind attaches the adapter, so rows show only
 * after it runs. release detaches the adapter and removes every listener from all eleven signals.
 * setItems diffs whole lists by locationId, while showLocationItem and selectIndex rebind single
 * rows in place.
 */
package yo.location.ui.mp.search.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import itemtouch.ItemEvent
import locale.LocaleSettings
import rs.core.event.Signal
import searchlist.SearchItem
import yo.location.ui.mp.search.LocationItemChange
import yo.location.ui.mp.search.LocationListItem
import yo.location.ui.mp.search.LocationSearchViewModel
import yo.location.ui.mp.search.LocationSearchViewModel.SearchState

/**
 * The search panel: a query field with a clear button and a mic icon (shown where the device has
 * voice recognition), a header, a status line with a progress bar, and the list of locations. It
 * reports what the user does through its signals.
 */
class LocationSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    /**
     * Starts false and follows the query field's focus (true on gain, false on loss) rather than
     * the soft keyboard's real state.
     */
    val keyboardVisible = Signal(false)
    val personalizedAdsRequest = Signal<Unit>()
    val queryChanged = Signal<String>()
    val clearRequest = Signal<Unit>()
    val submitRequest = Signal<Unit>()
    val refreshRequest = Signal<Unit>()

    /** What the rows report: highlight and menu (menu button), tap; no row control sends [remove] or [update]. */
    class ItemCallback {
        val selected = Signal<SearchItem>()
        val event = Signal<ItemEvent>()
        val click = Signal<SearchItem>()
        val remove = Signal<SearchItem>()
        val update = Signal<SearchItem>()
    }

    /**
     * One object shared by every row the adapter creates; release clears its five signals along
     * with the view's six.
     */
    val searchViewItemCallback = ItemCallback()
    /**
     * True from bind until release; only those two methods change it.
     */
    var isBound = false
        private set

    /**
     * Reads the adapter's list, which setItems fills even before bind attaches the adapter to the
     * list.
     */
    val itemCount: Int
        get() = adapter.itemCount

    private val input = EditText(context)
    private val micButton = ImageButton(context)
    private val header = TextView(context)
    private val status = TextView(context)
    private val progress = ProgressBar(context)
    private val adsLink = TextView(context)
    private val list = RecyclerView(context)
    private val adapter = Adapter()

    init {
        orientation = VERTICAL
        val bar = LinearLayout(context)
        bar.addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setOnClickListener { clearRequest.dispatch(Unit) }
        })
        bar.addView(micButton.apply { setImageResource(android.R.drawable.ic_btn_speak_now) })
        addView(bar)
        addView(header)
        addView(progress)
        addView(status)
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(adsLink)

        input.isSingleLine = true
        input.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // The field starts disabled and takes input only after setActive(true).
        input.isEnabled = false
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // afterTextChanged also fires for programmatic setText, so setQueryText and reset
            // dispatch queryChanged as well.
            override fun afterTextChanged(s: Editable) = queryChanged.dispatch(s.toString())
        })
        // The action id is ignored, so any editor action submits; returning true consumes it.
        input.setOnEditorActionListener { _, _, _ ->
            submitRequest.dispatch(Unit)
            true
        }
        input.setOnFocusChangeListener { _, hasFocus -> keyboardVisible.dispatch(hasFocus) }
        // The mic stays hidden until setVoiceEnabled(true).
        micButton.visibility = GONE
        progress.visibility = GONE
        status.setOnClickListener { refreshRequest.dispatch(Unit) }
        adsLink.text = LocaleSettings.getString("Ad settings")
        adsLink.visibility = GONE
        adsLink.setOnClickListener { personalizedAdsRequest.dispatch(Unit) }
        list.layoutManager = LinearLayoutManager(context)
    }

    fun bind(viewModel: LocationSearchViewModel) {
        list.adapter = adapter
        // With a null animator, diff updates apply to the list without item animations.
        list.itemAnimator = if (viewModel.isAnimated) DefaultItemAnimator() else null
        isBound = true
    }

    fun setPersonalizedAdsEnabled(enabled: Boolean) { adsLink.visibility = if (enabled) VISIBLE else GONE }

    fun setVoiceEnabled(enabled: Boolean) { micButton.visibility = if (enabled) VISIBLE else GONE }

    fun setLoading(loading: Boolean) { progress.visibility = if (loading) VISIBLE else GONE }

    /** An inactive panel takes no input. */
    fun setActive(active: Boolean) {
        input.isEnabled = active
        list.isEnabled = active
    }

    /**
     * Only the two searching states show the progress bar; every other state hides it and leaves
     * the status text as it is.
     */
    fun setState(state: SearchState) =
        setLoading(state == SearchState.STATE_SEARCHING || state == SearchState.STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION)

    fun attachItemTouchHelper(helper: ItemTouchHelper) = helper.attachToRecyclerView(list)

    fun scrollToItem(index: Int) = list.scrollToPosition(index)

    /** Highlights one row; an index outside the list clears the highlight. */
    fun selectIndex(index: Int) {
        // Example: with 4 rows and row 2 highlighted, selectIndex(5) rebinds row 2 without its
        // tint, sends no notify for 5, and keeps selected at 5, so no row is highlighted until a
        // list of at least 6 rows is bound.
        val old = adapter.selected
        adapter.selected = index
        // Both the old and the new row are rebound so the tint moves; indices outside items are
        // skipped, which keeps -1 from notifying.
        for (i in listOf(old, index)) if (i in adapter.items.indices) adapter.notifyItemChanged(i)
    }

    fun setFocusIndex(index: Int) = selectIndex(index)

    /** Selects part of the query text. */
    fun selectRange(start: Int, end: Int) = input.setSelection(start, end)

    fun setItems(items: List<LocationListItem>) {
        // The old list is kept for the diff, and items are replaced before dispatchUpdatesTo so
        // that the rebinds read the new rows.
        val old = adapter.items
        adapter.items = items
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = items.size
            // Rows with the same locationId are treated as one row that moved or changed; an equal
            // (==) row needs no rebind.
            override fun areItemsTheSame(o: Int, n: Int) = old[o].locationId == items[n].locationId
            override fun areContentsTheSame(o: Int, n: Int) = old[o] == items[n]
        }).dispatchUpdatesTo(adapter)
    }

    fun showLocationItem(change: LocationItemChange) {
        // Copies the list and replaces one row; an index outside the list makes the set throw
        // IndexOutOfBoundsException.
        adapter.items = adapter.items.toMutableList().also { it[change.index] = change.item }
        adapter.notifyItemChanged(change.index)
    }

    fun setEditorHint(text: String) { input.hint = text }

    /** Puts the query into the field; the field reports it as a changed query. */
    fun setQueryText(text: String) { if (input.text.toString() != text) input.setText(text) }

    /**
     * Writes the header line above the list; the query field itself is set through setQueryText.
     */
    fun setInputText(text: String) { header.text = text }

    fun setInputHint(text: String) { header.hint = text }

    /**
     * Writes the status line, which sends refreshRequest when tapped.
     */
    fun setText(text: String) { status.text = text }

    /**
     * Clearing a non-empty query dispatches queryChanged with an empty string, and selectIndex(-1)
     * removes any highlight.
     */
    fun reset() {
        setQueryText("")
        selectIndex(-1)
        setText("")
    }

    /** Focuses the query field and shows the keyboard. */
    fun focus() {
        input.requestFocus()
        context.getSystemService(InputMethodManager::class.java).showSoftInput(input, 0)
    }

    fun release() {
        // With the adapter gone the list shows no rows, and with the listeners removed, callers
        // have to subscribe again after the next bind.
        list.adapter = null
        isBound = false
        for (s in listOf(keyboardVisible, personalizedAdsRequest, queryChanged, clearRequest, submitRequest, refreshRequest)) s.removeAll()
        with(searchViewItemCallback) { for (s in listOf(selected, event, click, remove, update)) s.removeAll() }
    }

    /** A row: its label (tap: choose; long press: drag) and its menu button. */
    private class Holder(val row: LinearLayout, val label: TextView) : RecyclerView.ViewHolder(row)

    /**
     * Inner, so its rows can dispatch on the panel's searchViewItemCallback.
     */
    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        var items: List<LocationListItem> = emptyList()
        var selected = -1

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val row = LinearLayout(parent.context)
            row.layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            val label = TextView(parent.context)
            row.addView(label, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            val menu = ImageButton(parent.context)
            menu.setImageResource(android.R.drawable.ic_menu_more)
            row.addView(menu)
            val holder = Holder(row, label)
            // Listeners are set once per holder and look the item up at tap time, so a recycled
            // row reports the item it shows now; a holder with no position yields null and sends
            // nothing.
            row.setOnClickListener { itemOf(holder)?.let { searchViewItemCallback.click.dispatch(it) } }
            menu.setOnClickListener {
                val item = itemOf(holder) ?: return@setOnClickListener
                // selected is dispatched before event, so listeners get the highlight request
                // first.
                searchViewItemCallback.selected.dispatch(item)
                searchViewItemCallback.event.dispatch(ItemEvent(item, menu))
            }
            return holder
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.label.text = item.label()
            // A zero color is transparent, which also clears a tint left on a recycled row.
            holder.row.setBackgroundColor(if (position == selected) 0x33808080 else 0)
        }

        private fun itemOf(holder: Holder): LocationListItem? = items.getOrNull(holder.adapterPosition)
    }
}
