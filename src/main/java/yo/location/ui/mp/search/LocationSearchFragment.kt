/*
 * Hosts the location search screen: it inflates either a custom layout or the default one,
 * forwards every user event from LocationSearchView to LocationSearchViewModel, and mirrors each
 * view model stream back onto the view. Creation order matters. onCreate initializes the view
 * model from the arguments. onViewCreated sizes the view, installs the root touch listener, binds
 * and observes, restores saved state, loads the initial state and fades the screen in. The
 * fragment shares orientation, keyboardVisible and the current undo snackbar across these
 * callbacks. Swipes and drags reach the view model through an ItemTouchHelper, and a removal shows
 * an undo snackbar that can put the item back.
 */
package yo.location.ui.mp.search

import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.ItemTouchHelper
import animation.FadeInAnimator
import com.google.android.material.snackbar.Snackbar
import diagnostics.ErrorLog
import fragment.BaseFragment
import itemtouch.ItemEvent
import itemtouch.SwipeCallback
import json.JsonParser
import locale.LocaleSettings
import location.LocationManager
import locationstate.LocationChangeState
import logging.AppLog as Logger
import platform.Platforms
import rs.core.event.EventController
import rs.core.event.EventListenerFactory as EventListeners
import rs.core.log
import searchcontext.SearchContext
import searchevent.SearchEvent
import searchlist.SearchHelper
import searchlist.SearchItem
import touch.TouchFlags
import util.BundleUtils
import util.DeviceUtils
import util.DimensionUtils
import util.StateUtils
import util.VoiceUtils
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.UiOptions
import yo.location.ui.mp.search.view.LocationSearchView

class LocationSearchFragment : BaseFragment() {
    /**
     * Undo snackbar currently on screen, or null; cleared when it is replaced, when it is
     * dismissed, and in onStop.
     */
    private var snackbar: Snackbar? = null
    /**
     * Last orientation seen, compared in onConfigurationChanged to detect a real change. The touch
     * listener also overwrites it on each down press. Its initial 0 equals
     * Configuration.ORIENTATION_UNDEFINED, so on a phone the first configuration change counts as
     * a change unless a touch has already recorded the orientation.
     */
    private var orientation: Int = 0
    /**
     * The helper and its callback are kept in fields so they stay referenced for as long as the
     * view exists.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    private var swipeCallback: SwipeCallback? = null

    /**
     * Assigned in doCreateView; the searchView and animatedView getters go through it, so neither
     * may be used before that call.
     */
    private lateinit var rootView: View
    /**
     * Seeded from UiOptions in onViewCreated, updated from the view's keyboardVisible stream, and
     * written back to UiOptions by applyKeyboardState.
     */
    private var keyboardVisible = false

    /**
     * Reused for every touch: getGlobalVisibleRect fills it, then isTouchOutside reads its bottom
     * edge.
     */
    private val visibleRect = Rect()
    /**
     * Shows the per-item results menu; it is hidden in onStop and destroyed in onDestroyView.
     */
    private val searchHelper = SearchHelper()

    /**
     * Created together with the fragment; animation is enabled only on API 30 (R) and above.
     */
    private var viewModel = run {
        val sdkInt = Build.VERSION.SDK_INT
        LocationSearchViewModel().apply {
            this.isSearchEnabled = true
            this.isAnimated = sdkInt >= Build.VERSION_CODES.R
        }
    }

    /**
     * Public; it is reset when a phone turns to portrait and released in onDestroyView.
     */
    val searchController = EventController()

    /**
     * Installed on the root view; it consumes a down press and closes the search when the outside
     * or permission checks allow it.
     */
    private val touchListener = object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Returns false when no part of the search view is visible, so those touches pass
            // through untouched.
            val isOnScreen = searchView.getGlobalVisibleRect(visibleRect)
            if (!isOnScreen || event.action != MotionEvent.ACTION_DOWN) {
                return false
            }

            orientation = resources.configuration.orientation
            val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
            val canDismissOutside = isTouchOutside(event)
            // The touch passes through only when both checks are false. So with
            // TouchFlags.isTapEnabled() true, every down press that reaches the root view closes
            // the search.
            val hasOutsidePermission = (TouchFlags.isSwipeEnabled() && isLandscape) || TouchFlags.isTapEnabled()
            if (!canDismissOutside && !hasOutsidePermission) {
                return false
            }

            // Returning true consumes the event so nothing below reacts to it.
            viewModel.closeSearch()

            return true
        }

        // A touch below the search view counts as outside unless it is close to the screen edges
        private fun isTouchOutside(event: MotionEvent): Boolean {
            // Below API 29 (Q), any touch under the view's bottom edge counts as outside, with no
            // edge check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && event.rawY > visibleRect.bottom) {
                return true
            }

            // left-right offset
            val offset = DimensionUtils.dpToPx(activity, 48)
            // Example: on a 1080 px wide display at density 3, the offset is 144 px, so a rawX
            // under 144 or over 936 is a side touch.
            val displaySize = JsonParser.getDisplaySize(checkNotNull(activity))
            val isSideTouch = event.rawX < offset || event.rawX > displaySize.x - offset

            // On API 29 and above, the touch must be below the view and away from both side
            // strips.
            return event.rawY > visibleRect.bottom && !isSideTouch
        }
    }

    init {
        // Used as the tag of every log line this fragment writes.
        logTag = "LocationSearchFragment"
    }

    /**
     * 0 when the arguments or the key are missing; doCreateView uses the default layout for any
     * value that is not above 0.
     */
    private val customLayoutId: Int
        get() = arguments?.getInt(ARG_CUSTOM_LAYOUT, 0) ?: 0

    private val locationManager: LocationManager
        get() = YoModel.locationManager

    /**
     * Looked up through findViewById on every access rather than cached.
     */
    private val searchView: LocationSearchView
        get() = rootView.findViewById(searchui.R.id.search_view)

    private val animatedView: View
        get() = rootView.findViewById(searchui.R.id.animated_view)

    /**
     * Like the other flag getters, this is false when the arguments or the key are missing.
     */
    private val isInitialHomeSearch: Boolean
        get() = arguments?.getBoolean(ARG_INITIAL_HOME_SEARCH) ?: false

    private fun openLocationPicker() {
        val picker = LocationPicker(this, requireActivity())
        picker.open()
    }

    /**
     * Only HIDE_KEYBOARD is acted on; every other event type is ignored here.
     */
    private fun handleLocationEvent(event: SearchEvent) {
        if (event.type == SearchEvent.HIDE_KEYBOARD) {
            JsonParser.hideKeyboard(requireActivity())
        }
    }

    private val isPersonalAdsEnabled: Boolean
        get() = arguments?.getBoolean(ARG_PERSONAL_ADS_ENABLED) ?: false

    private val isPickerMode: Boolean
        get() = arguments?.getBoolean(ARG_PICKER_MODE) ?: false

    private fun scrollToItem(position: Int) {
        searchView.scrollToItem(position)
    }

    /**
     * A switch to portrait resets searchController; landscape needs no action here.
     */
    private fun onOrientationChanged(orientation: Int) {
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
            }

            Configuration.ORIENTATION_PORTRAIT -> {
                log(logTag, "onOrientationChangedTo: $orientation reopening search")
                searchController.reset()
            }
        }
    }

    /**
     * Any previous snackbar is dismissed first, so only one undo snackbar is requested at a time.
     * The removed index is selected and the view is put into loading before the new snackbar
     * appears.
     */
    private fun showUndoSnackbar(index: Int, item: LocationListItem) {
        val wasVisible = snackbar != null
        snackbar?.dismiss()
        snackbar = null

        Logger.log(logTag, "showSnackbar: ${item.label()}, previous visible $wasVisible")

        searchView.selectIndex(index)
        // A null keyboard value counts as hidden.
        val wasKeyboardVisible = searchView.keyboardVisible.value ?: false
        searchView.setLoading(true)
        keyboardVisible = wasKeyboardVisible

        val callback = object : Snackbar.Callback() {
            // Belongs to this callback instance, so each snackbar tracks its own dismissal.
            private var handled = false

            override fun onDismissed(snackbar: Snackbar, event: Int) {
                // DISMISS_EVENT_ACTION means the Undo action was tapped.
                val cancelled = event == DISMISS_EVENT_ACTION

                Logger.log(logTag, "showSnackbar: dismiss for ${item.label()}, cancelled $cancelled, event=$event")

                // Cleared on every dismissal so onStop and the next removal do not dismiss a
                // snackbar that is already gone.
                this@LocationSearchFragment.snackbar = null
                if (cancelled || handled) {
                    return
                }

                handled = true
            }

            override fun onShown(snackbar: Snackbar) {
                Logger.log(logTag, "showSnackbar: shown ${item.label()}")

                // Also stored here, once the snackbar is actually shown.
                this@LocationSearchFragment.snackbar = snackbar
            }
        }

        // The text comes from LocaleSettings, and the snackbar is anchored to the search view with
        // the short duration.
        val snackbar = Snackbar.make(searchView, LocaleSettings.getString("Delete"), Snackbar.LENGTH_SHORT).apply {
            // Undo hands the original index and item back to the view model.
            setAction(LocaleSettings.getString("Undo")) { view -> onUndoClicked(index, item, view) }
            addCallback(callback)
            show()
        }
        this.snackbar = snackbar
    }

    /**
     * Reinserts the item at the index it was removed from.
     */
    private fun onUndoClicked(index: Int, item: LocationListItem, view: View) {
        viewModel.restoreItem(index, item)
    }

    /**
     * Pads the top and bottom by the system bar and display cutout insets and keeps the side
     * padding. Example: a 24 px status bar and a 48 px navigation bar give a top padding of 24 and
     * a bottom padding of 48. The insets are returned unconsumed.
     */
    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val typeMask = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        val barInsets = insets.getInsets(typeMask)
        view.setPadding(view.paddingLeft, barInsets.top, view.paddingRight, barInsets.bottom)
        return insets
    }

    /**
     * bind is skipped if the view is already bound. Each view stream is then forwarded to one view
     * model method. Finally, the swipe and move callbacks are attached through a new
     * ItemTouchHelper.
     */
    private fun setUpSearchView() {
        searchView.setPersonalizedAdsEnabled(isPersonalAdsEnabled)
        if (!searchView.isBound) {
            searchView.bind(viewModel)
        }

        searchView.keyboardVisible.observe { updateKeyboardVisible(it) }
        searchView.personalizedAdsRequest.observe { onPersonalizedAdsRequest() }
        searchView.queryChanged.observe { onQueryChanged(it) }
        searchView.clearRequest.observe { onClearRequest() }
        searchView.submitRequest.observe { onSubmitRequest() }
        val isVoiceAvailable = VoiceUtils.isVoiceAvailable(requireContext())
        searchView.searchViewItemCallback.selected.observe { onItemSelected(it) }
        searchView.searchViewItemCallback.event.observe { handleItemEvent(it) }
        searchView.searchViewItemCallback.click.observe { onItemClick(it) }
        searchView.searchViewItemCallback.remove.observe { onItemRemoved(it) }
        searchView.searchViewItemCallback.update.observe { onItemUpdated(it) }
        searchView.refreshRequest.observe { onRefreshRequest() }
        searchView.setVoiceEnabled(isVoiceAvailable)

        val callback = SwipeCallback()
        swipeCallback = callback
        val touchHelper = ItemTouchHelper(callback)
        itemTouchHelper = touchHelper
        // A move reports two adapter positions; onItemReordered turns them into items.
        callback.setOnMove { firstIndex, secondIndex ->
            onItemReordered(firstIndex, secondIndex)
        }
        callback.setOnSwipe { onItemSwipe(it) }
        searchView.attachItemTouchHelper(touchHelper)
    }

    private fun updateKeyboardVisible(visible: Boolean) {
        keyboardVisible = visible
    }

    private fun onPersonalizedAdsRequest() {
        viewModel.onBackRequested()
    }

    private fun onQueryChanged(query: String) {
        viewModel.updateQuery(query)
    }

    private fun onClearRequest() {
        viewModel.clearSearch()
    }

    private fun onSubmitRequest() {
        viewModel.submitSearch()
    }

    private fun onItemSelected(item: SearchItem) {
        viewModel.selectItem(item as LocationListItem)
    }

    /**
     * The one-shot observer is registered before onItemSelected runs, so it catches the results
     * that call produces.
     */
    private fun handleItemEvent(event: ItemEvent) {
        viewModel.searchResults.observeOnce { onItemsLoaded(event, it) }
        viewModel.onItemSelected(event.item as LocationListItem)
    }

    /**
     * Shows the menu at the event's anchor. When the menu is dismissed, the list scrolls back to
     * the item; a menu choice is forwarded together with that item.
     */
    private fun onItemsLoaded(event: ItemEvent, results: List<LocationListItem>) {
        val activity = requireActivity()
        searchHelper.dismissed.observeOnce { scrollToEventItem(event) }
        searchHelper.show(activity, event.anchor, results)
        searchHelper.indexSelected.addListener(EventListeners.create { onMenuIndexSelected(event, it) })
    }

    private fun scrollToEventItem(event: ItemEvent) {
        // indexOf gives -1 when the item is no longer listed, and then no scroll happens.
        val index = viewModel.listItems.value.indexOf(event.item)
        if (index >= 0) {
            searchView.scrollToItem(index)
        }
    }

    private fun onMenuIndexSelected(event: ItemEvent, index: Int) {
        viewModel.onItemMenuAction(index, event.item as LocationListItem)
    }

    private fun onItemClick(item: SearchItem) {
        viewModel.onItemPressed(item)
    }

    /**
     * Both positions are resolved to items before the move is requested.
     */
    private fun onItemReordered(firstIndex: Int, secondIndex: Int) {
        val first = viewModel.itemAt(firstIndex)
        val second = viewModel.itemAt(secondIndex)
        viewModel.moveItem(first, second)
    }

    private fun onItemRemoved(item: SearchItem) {
        viewModel.removeItem(item)
    }

    private fun onItemUpdated(item: SearchItem) {
        viewModel.updateItem(item)
    }

    private fun onRefreshRequest() {
        viewModel.refresh()
    }

    /**
     * The swipe is always forwarded to the view model.
     */
    private fun onItemSwipe(position: Int) {
        val items = viewModel.listItems.value
        Logger.log(logTag, "onItemSwipe: list items=${viewModel.listItems.value}")

        // Example: position 5 in a list of 5 items is past the last index, so the state, the view
        // count and the list count are recorded to ErrorLog first.
        if (position > items.size - 1) {
            ErrorLog.record("searchState", viewModel.searchState.value.ordinal)
            ErrorLog.record("searchViewItemsCount", searchView.itemCount)
            ErrorLog.record("listItemCount", viewModel.listItems.value.size)
        }

        viewModel.onItemSwiped(position)
    }

    /**
     * Each view model stream drives one view call; a remove request shows the undo snackbar.
     */
    private fun observeViewModel() {
        viewModel.keyboardEvents.observe { applyKeyboardState(it) }
        viewModel.listItems.observe { applyListItems(it) }
        viewModel.selectedIndex.observe { applyFocusIndex(it) }
        viewModel.scrollIndex.observe { applyScrollTo(it) }
        viewModel.searchIndex.observe { setSearchIndex(it) }
        viewModel.selectionRange.observe { setSelectionRange(it) }
        viewModel.searchState.observe { applyViewState(it) }
        viewModel.locationEvents.itemChanges.observe { applyLocationItem(it) }
        viewModel.editorHint.observe { applyEditorHint(it) }
        viewModel.searchQuery.observe { setSearchQuery(it) }
        viewModel.inputText.observe { applyInputText(it) }
        viewModel.inputHint.observe { applyPrompt(it) }
        viewModel.clearRequests.observe { applyReset() }
        viewModel.pickerRequests.observe { applyFocus() }
        viewModel.loadingState.observe { applyLoading(it) }
        viewModel.itemEvents.observe { handleLocationEvent(it) }
        viewModel.openPicker.observe { openPickerFromViewModel() }
        viewModel.textUpdates.observe { applyText(it) }
        viewModel.setOnItemRemoveRequest { index, item ->
            applyUndoSnackbar(index, item as LocationListItem)
        }
    }

    /**
     * Stores the fragment's keyboardVisible field, so the next onViewCreated starts from it.
     */
    private fun applyKeyboardState(visible: Boolean) {
        UiOptions.Hud.locationSearchController.setKeyboardVisible(keyboardVisible)
    }

    private fun setSearchIndex(index: Int) {
        searchView.selectIndex(index)
    }

    /**
     * The array must hold at least two entries: the start index, then the end index.
     */
    private fun setSelectionRange(range: Array<Int>) {
        searchView.selectRange(range[0], range[1])
    }

    private fun applyViewState(state: LocationSearchViewModel.SearchState) {
        searchView.setState(state)
    }

    private fun applyLocationItem(change: LocationItemChange) {
        searchView.showLocationItem(change)
    }

    private fun applyEditorHint(text: String) {
        searchView.setEditorHint(text)
    }

    private fun setSearchQuery(query: String) {
        searchView.setQueryText(query)
    }

    private fun applyInputText(text: String) {
        searchView.setInputText(text)
    }

    private fun applyPrompt(prompt: String) {
        searchView.setInputHint(prompt)
    }

    private fun applyReset() {
        searchView.reset()
    }

    private fun applyFocus() {
        searchView.focus()
    }

    private fun applyLoading(loading: Boolean) {
        searchView.setLoading(loading)
    }

    private fun applyText(text: String) {
        searchView.setText(text)
    }

    private fun applyListItems(items: List<LocationListItem>) {
        searchView.setItems(items)
    }

    private fun applyFocusIndex(index: Int) {
        searchView.setFocusIndex(index)
    }

    private fun applyScrollTo(position: Int) {
        scrollToItem(position)
    }

    private fun openPickerFromViewModel() {
        openLocationPicker()
    }

    private fun applyUndoSnackbar(index: Int, item: LocationListItem) {
        showUndoSnackbar(index, item)
    }

    fun getViewModel() = viewModel

    override fun isToolbarVisible(): Boolean {
        return false
    }

    /**
     * The back press result is whatever the view model's onBackRequested returns.
     */
    override fun onBackPressed(): Boolean {
        return viewModel.onBackRequested()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The is_tablet resource decides whether width changes on rotation apply.
        val isTablet = resources.getBoolean(common.R.bool.is_tablet)
        val orientation = resources.configuration.orientation
        // Tablets and unchanged orientations only record the new value. Phones switching to
        // landscape get a 420 dp wide search view, and the full width back in portrait.
        if (isTablet || this.orientation == orientation) {
            this.orientation = orientation
            return
        }

        // Example: at density 2.0, the 420 dp landscape width becomes 840 px.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val layoutParams = searchView.layoutParams
            layoutParams.width = DimensionUtils.dpToPx(context, 420)
            searchView.setLayoutParams(layoutParams)
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            val layoutParams = searchView.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            searchView.setLayoutParams(layoutParams)
        }

        // The callback runs after the width is applied and before the new orientation is stored.
        onOrientationChanged(orientation)
        this.orientation = orientation
    }

    /**
     * Inflates without attaching to the container; the result becomes rootView.
     */
    override fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Logger.log(logTag, "doCreateView")
        rootView = inflater.inflate(
            if (customLayoutId > 0) customLayoutId else searchui.R.layout.location_search,
            container,
            false,
        )

        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the mode flags are set and before onViewCreated binds the view to the
        // view model.
        viewModel.initialize(SearchContext(requireActivity(), Platforms.defaultPlatform))
        Logger.log(logTag, "onCreate: isInitialHomeSearch=$isInitialHomeSearch")
        viewModel.setInitialHomeSearch(isInitialHomeSearch)
        viewModel.setPickerMode(isPickerMode)
    }

    override fun onDestroyView() {
        Logger.log(logTag, "onDestroyView")
        // The view model is detached before it is released; the helper, listener, view and
        // controller follow.
        viewModel.detach()
        viewModel.release()

        searchHelper.destroy()

        rootView.setOnTouchListener(null)
        searchView.release()

        searchController.release()

        // super runs last so the view is still reachable during the cleanup above.
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        viewModel.resume()
    }

    /**
     * The view model writes its state into a plain map, which StateUtils copies into the bundle;
     * onViewCreated reads it back.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        val state = mutableMapOf<String, Any?>()
        viewModel.saveState(state)
        StateUtils.saveMap(state, bundle)
    }

    override fun onStop() {
        // Dismissing here means no undo snackbar or results menu outlives the visible screen.
        snackbar?.dismiss()
        snackbar = null

        searchHelper.hide()

        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.log(logTag, "onViewCreated")

        val context = requireContext()
        // Only large screens pad for system bars and cutouts.
        if (DeviceUtils.isLargeScreen(context)) {
            ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
                applyWindowInsets(view, insets)
            }
        }

        val isTablet = resources.getBoolean(common.R.bool.is_tablet)
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Tablets and landscape phones start with the 420 dp width; portrait phones keep the
        // layout's width.
        if (isTablet || isLandscape) {
            val layoutParams = searchView.layoutParams
            layoutParams.width = DimensionUtils.dpToPx(context, 420)
            searchView.setLayoutParams(layoutParams)
        }

        // The listener is set before binding, so touch handling is active once the view shows.
        rootView.setOnTouchListener(touchListener)

        // The view is bound first, so the values that observeViewModel pushes land on a bound
        // view.
        setUpSearchView()
        observeViewModel()

        // The stored keyboard state reaches the view model before saved state is restored and
        // before the initial state loads.
        keyboardVisible = UiOptions.Hud.locationSearchController.isKeyboardVisible()
        viewModel.setKeyboardVisible(keyboardVisible)

        // Saved state is applied before loadInitialState, which then starts from the restored
        // values.
        if (savedInstanceState != null) {
            viewModel.restoreState(BundleUtils.loadMap(savedInstanceState))
        }

        viewModel.loadInitialState()
        searchView.setActive(true)

        if (keyboardVisible) {
            searchView.focus()
        }

        // Set after loadInitialState, so this is the last state applied in this method while the
        // location is unresolved.
        if (isInitialHomeSearch && !locationManager.isResolved()) {
            searchView.setState(LocationSearchViewModel.SearchState.STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION)
        }

        // The root view is made visible, and the animated view fades in over 300 ms.
        rootView.visibility = View.VISIBLE
        val animator = FadeInAnimator(animatedView)
        animator.setDuration(300L)
        animator.start()
    }

    companion object {
        private const val ARG_INITIAL_HOME_SEARCH = "initial_home_search"
        private const val ARG_PERSONAL_ADS_ENABLED = "personal_ads_enabled"
        private const val ARG_PICKER_MODE = "is_picker_mode"
        private const val ARG_CUSTOM_LAYOUT = "custom_layout"

        /**
         * Creates the search screen.
         */
        fun newInstance(isInitialHomeSearch: Boolean, isPersonalAdsEnabled: Boolean): LocationSearchFragment {
            // Picker mode and the custom layout are left unset, so they read as false and 0, which
            // gives the default layout.
            return LocationSearchFragment().apply {
                val bundle = Bundle()
                bundle.putBoolean(ARG_INITIAL_HOME_SEARCH, isInitialHomeSearch)
                bundle.putBoolean(ARG_PERSONAL_ADS_ENABLED, isPersonalAdsEnabled)
                arguments = bundle
            }
        }

        /**
         * Creates the search screen in picker mode.
         */
        fun newPickerInstance(): LocationSearchFragment {
            // Turns on picker mode and inflates the picker layout in place of the default one.
            return LocationSearchFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_PICKER_MODE, true)
                    putInt(ARG_CUSTOM_LAYOUT, searchui.R.layout.location_search_picker)
                }
            }
        }

        /**
         * A missing location changed or renamed flag reads as false; the location id comes from
         * BundleUtils.loadString.
         */
        fun readLocationChange(bundle: Bundle): LocationChangeState {
            return LocationChangeState().apply {
                locationId = BundleUtils.loadString(bundle, "extra_location_id")
                locationChanged = bundle.getBoolean("exta_location_changed", false)
                locationRenamed = bundle.getBoolean("extra_location_renamed", false)
            }
        }
    }
}
