/*
 * Opens, hides, restores and removes a landscape organizer fragment kept in the main fragment's
 * child container, with a categories list fragment nested inside it. openOrganizer either reopens
 * a visible organizer with new options or builds the arguments and calls showOrganizer.
 * showOrganizer reuses the existing fragment or adds a new one, then wires its view model to this
 * controller. The view model reports results to applyResult, which hides or removes the fragment
 * and calls the stored callback. If the main fragment is inactive, applyResult keeps the result in
 * pendingResult for applyPending. After recreation, onRestored rebinds listeners and hides a
 * visible organizer, and restoreIfPending shows it again.
 */
package app.controller

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProviders
import bundleutil.BundleToMap
import bundleutil.MapToBundle
import categorymodel.LandscapeCategoriesViewModel
import datamap.ArgsMap
import debug.DebugFlags
import host.YoHost
import landscapecategories.LandscapeCategoriesFragment
import logging.AppLog
import organizer.LandscapeItem
import organizer.LandscapeOrganizerViewModel
import rs.core.event.EventListenerFactory
import rs.core.log
import rs.core.logWithTag
import textutil.TextBytes
import diagnostics.Analytics as AnalyticsTracker
import diagnostics.ErrorLog
import yo.app.R
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.host.ui.landscape.OrganizerFactoryProvider
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ui.LandscapeOrganizerResult

class LandscapeOrganizerController(private val mainFragment: MainFragment) {
    /**
     * Set only by onRestored when a recreated organizer was visible. restoreIfPending then
     * reapplies empty options and shows it, and hideOrganizer clears the flag.
     */
    var pendingOpen: Boolean = false
    /**
     * A result that arrived while the main fragment was inactive; applyPending replays it through
     * applyResult.
     */
    var pendingResult: LandscapeOrganizerResult? = null
    private var resultCallback: ((LandscapeOrganizerResult) -> Unit)? = null
    /**
     * Rises by one when a new organizer fragment is added and falls by one on its detach, so the
     * expected values are only 0 or 1.
     */
    private var attachedCount: Int = 0
    private var destroyed: Boolean = false

    fun openOrganizer(args: Bundle?, onResult: ((result: LandscapeOrganizerResult) -> Unit)?) {
        AppLog.debug("LandscapeOrganizerController", "openLandscapeOrganizer")

        val organizer = findOrganizerFragment()
        // An organizer that is already visible is not shown again. It gets the new options through
        // onReopen, and the callback from the earlier open stays in place.
        if (organizer != null && !organizer.isHidden) {
            organizer.setMenuVisibility(true)
            AppLog.warn("LandscapeOrganizerController", "openLandscapeOrganizer: skipping. Already opened!")
            val model = ViewModelProviders.of(organizer, OrganizerFactoryProvider.getFactory())
                .get(LandscapeOrganizerViewModel::class.java)
            val bundle = args ?: Bundle.EMPTY
            val argsMap = ArgsMap(BundleToMap.convert(bundle))
            model.onReopen(LandscapeOrganizerViewModel.readOptions(argsMap))

            return
        }

        resultCallback = onResult
        AnalyticsTracker.logEvent("open_landscape_organizer", null)
        val location = YoHost.locationManager().getSelectedLocation()
        val landscapeId =
            YoModel.landscapeManager.findLandscapeIdForLocationId(location.getId())
        // The default landscape id goes in first, so a selectedLandscapeId inside args overrides
        // it through putAll.
        val bundle = Bundle()
        bundle.putString("selectedLandscapeId", landscapeId)
        if (args != null) bundle.putAll(args)
        log("openLandscapeOrganizer(), before native-window open")
        // Pairs with the onAfterWindowClosed call made by applyResult or by back navigation.
        mainFragment.onBeforeWindowOpen()
        showOrganizer(bundle)
    }

    /**
     * Returns true when the back press was consumed. A categories list is closed first, then the
     * organizer's own handling runs. Only after that is the organizer hidden, and false is still
     * returned.
     */
    fun onBackPressed(): Boolean {
        val fragment = findOrganizerFragment() ?: return false
        if (!fragment.isVisible) return false

        val categoriesFragment = findCategoriesFragment()
        if (categoriesFragment != null) {
            val organizerFragment = findOrganizerFragment()
            organizerFragment?.setMenuVisibility(true)
            // commitNow removes the categories fragment synchronously, so it is gone before this
            // method returns.
            fragment.childFragmentManager.beginTransaction().remove(categoriesFragment).commitNow()
            return true
        }
        if (fragment.handleBackPressed()) return true

        // Closing by back press notifies the main fragment but does not call resultCallback.
        mainFragment.onAfterWindowClosed()

        hideOrganizer()
        return false
    }

    fun onDestroyView() {
        AppLog.debug("LandscapeOrganizerController", "onDestroyView")
        destroyed = true
        unbindViewModel()
    }

    fun restoreIfPending() {
        if (pendingOpen) {
            applyArguments(Bundle())
            pendingOpen = false
        }
    }

    /**
     * Unbinding comes first, so the outgoing view model can no longer open categories or reach the
     * activity listeners. commitNowAllowingStateLoss lets the removal run even after the state has
     * been saved.
     */
    fun removeOrganizer() {
        AppLog.warn("LandscapeOrganizerController", "removeLandscapeOrganizer")
        if (findOrganizerFragment() == null) return
        unbindViewModel()
        mainFragment.childFragmentManager.beginTransaction().remove(checkNotNull(findOrganizerFragment())).commitNowAllowingStateLoss()
    }

    fun applyPending() {
        val result = pendingResult ?: return
        applyResult(result)
    }

    fun getHostFragment(): MainFragment {
        return mainFragment
    }

    /**
     * A recreated organizer gets its view model callbacks bound again. If it is visible, it is
     * hidden and marked pendingOpen, so it reappears only when restoreIfPending runs.
     */
    fun onRestored() {
        val fragment = findOrganizerFragment()
        if (fragment != null) {
            bindViewModel(fragment)
            if (!fragment.isHidden) {
                if (DebugFlags.isDebug) Toast.makeText(
                    getHostActivity(),
                    "Landscape organizer restored and visible",
                    Toast.LENGTH_LONG
                ).show()
                val ft = mainFragment.childFragmentManager.beginTransaction()
                ft.hide(fragment).commitNow()
                pendingOpen = true
            }
        }
        if (findCategoriesFragment() != null) {
            bindCategories()
        }
    }

    /**
     * After a detach the count should be 0. Example: two fragments were attached, the count drops
     * to 1, strict mode throws, and otherwise the exception is logged with fragmentCounter=1. A
     * count that falls below 0 returns silently unless strict mode is on.
     */
    private fun onOrganizerDetached(fragment: Fragment) {
        val count = attachedCount - 1
        attachedCount = count
        if (0 != count && DebugFlags.isStrict) throw IllegalStateException("Check failed.")
        if (count <= 0) return

        val errorLog = ErrorLog.Companion
        errorLog.setKey("fragmentCounter", count)
        errorLog.logException(IllegalStateException("More than one fragment attached to the model"))
    }

    private fun showOrganizer(args: Bundle) {
        AppLog.debug("LandscapeOrganizerController", "showLandscapeOrganizer")

        val activity = getHostActivity()
        YoHost.screenTracker().setCurrentScreen(activity, "Landscape Organizer")

        val fragmentManager = mainFragment.childFragmentManager
        // An existing fragment is reused unless its view model reports that the new options need a
        // fresh fragment.
        var keepFragment = fragmentManager.findFragmentById(R.id.landscape_organizer_container)
        if (keepFragment != null) {
            val argsMap = ArgsMap(BundleToMap.convert(args))
            val state = LandscapeOrganizerViewModel.readOptions(argsMap)
            val model = ViewModelProviders.of(keepFragment, OrganizerFactoryProvider.getFactory())
                .get(LandscapeOrganizerViewModel::class.java)
            if (model.requiresRecreate(state)) {
                if (keepFragment != null) {
                    removeOrganizer()
                    keepFragment = null
                }
            }
        }

        // On API 29 and above, navigation bar contrast is enforced while the organizer is open,
        // and applyResult turns it off again.
        if (Build.VERSION.SDK_INT >= 29) mainFragment.requireActivity().window.isNavigationBarContrastEnforced = true
        val organizer = keepFragment
        if (organizer == null) {
            // commit() below is asynchronous, so a second call made before it runs finds no
            // fragment. The counter makes that call return instead of adding a duplicate.
            if (attachedCount >= 1) return
            attachedCount = 1 + attachedCount

            val newOrganizer = LandscapeOrganizerFragment()
            val consentController = YoModel.ad.consentController
            args.putBoolean("enable_personalized_ads", consentController.isPersonalizedAdsEnabled)
            newOrganizer.arguments = args
            // Binding waits for attach, because ViewModelProviders.of fails on a fragment that is
            // not yet attached.
            newOrganizer.onAttached.addListener(EventListenerFactory.create { _: Fragment -> bindViewModel(newOrganizer) })
            newOrganizer.onDetached.add { onOrganizerDetached(it) }
            newOrganizer.onBeforeActivityOpen.add(activityOpenListener)
            newOrganizer.onAfterActivityClosed.add(activityClosedListener)

            fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(
                    R.id.landscape_organizer_container,
                    newOrganizer
                )
                .commit()
            return
        }

        // A reused fragment is rebound, and applyArguments both applies the options and shows it.
        bindViewModel(organizer)
        applyArguments(args)
    }

    /**
     * Turns the Bundle into options through the view model's own parser. A categories list that is
     * present is rebound, and the fragment is shown with an asynchronous commit.
     */
    private fun applyArguments(args: Bundle) {
        val fragment = findOrganizerFragment() ?: return
        val viewModel = ViewModelProviders.of(fragment, OrganizerFactoryProvider.getFactory())
            .get(LandscapeOrganizerViewModel::class.java)
        val argsMap = ArgsMap(BundleToMap.convert(args))
        val state = LandscapeOrganizerViewModel.readOptions(argsMap)
        viewModel.applyOptions(state)
        if (this.findCategoriesFragment() != null) bindCategories()
        mainFragment.childFragmentManager.beginTransaction().show(fragment).commit()
    }

    /**
     * The result and remove callbacks are replaced on each call. The category click listener is
     * added only if it is missing, so repeated binds do not open the categories list twice.
     */
    private fun bindViewModel(fragment: Fragment) {
        val viewModel = ViewModelProviders.of(fragment, OrganizerFactoryProvider.getFactory())
            .get(LandscapeOrganizerViewModel::class.java)
        viewModel.setOnResultCallback { result: LandscapeOrganizerResult -> applyResult(result) }
        viewModel.setOnRemoveCallback { removeOrganizer() }
        if (!viewModel.moreClickEvent().contains(categoryClickListener)) {
            viewModel.moreClickEvent().add(categoryClickListener)
        }
    }

    /**
     * The organizer is always hidden first, and it is removed when the landscape was modified or
     * invalidated, so the next open creates a fresh fragment. Replaying a pending result is
     * harmless here: the hide returns early because nothing is visible, and the remove returns
     * early because nothing is found.
     */
    private fun applyResult(result: LandscapeOrganizerResult) {
        hideOrganizer()
        if (result.isLandscapeModified || result.isInvalidated) {
            removeOrganizer()
        }
        // An inactive main fragment keeps the result. The window-closed notice and the callback
        // both wait for applyPending.
        if (!mainFragment.isActive()) {
            pendingResult = result
            return
        }
        pendingResult = null

        mainFragment.onAfterWindowClosed()
        if (Build.VERSION.SDK_INT >= 29) mainFragment.requireActivity().window.isNavigationBarContrastEnforced = false

        resultCallback?.invoke(result)
    }

    private fun hideOrganizer() {
        pendingOpen = false

        YoHost.screenTracker().setCurrentScreen(getHostActivity(), null)

        val fragmentManager = mainFragment.childFragmentManager
        val fragment = fragmentManager.findFragmentById(R.id.landscape_organizer_container)
        // Nothing to hide when the fragment is missing or already hidden; the screen tracker has
        // still been cleared above.
        if (fragment == null || !fragment.isVisible) return

        fragmentManager
            .beginTransaction()
            .hide(fragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
            .commitNow()
    }

    private fun getHostActivity(): Activity {
        return mainFragment.requireActivity()
    }

    /**
     * Show the list of categories
     */
    private fun showCategories(item: ArgsMap) {
        val organizer = findOrganizerFragment()
        organizer?.setMenuVisibility(false)

        val fragment = LandscapeCategoriesFragment()
        val bundle = MapToBundle.convert(item.toMap())
        // Logs the byte size of the categoryItem string, with "[]" used when that key is absent.
        if (DebugFlags.isVerbose) logWithTag(
            "LandscapeOrganizerController",
            "onMoreClick: parcel size=" + TextBytes.encode(
                item.getString(
                    "categoryItem",
                    "[]"
                )
            ).size
        )
        fragment.arguments = bundle
        // commitNow ensures that bindCategories below can find the new fragment.
        checkNotNull(findOrganizerFragment())
            .childFragmentManager
            .beginTransaction()
            .replace(R.id.landscape_categories_fragment, fragment)
            .commitNow()

        bindCategories()
    }

    /**
     * The categories view model uses the default factory and the organizer model uses the custom
     * one. Each categories event is forwarded to the organizer model.
     */
    private fun bindCategories() {
        val fragment = findCategoriesFragment() ?: return
        val categoriesModel = ViewModelProviders.of(fragment).get(LandscapeCategoriesViewModel::class.java)
        // Bound again after recreation and on restore: the earlier listeners go first.
        for (s in listOf(categoriesModel.itemsChange, categoriesModel.itemSelected, categoriesModel.itemClick, categoriesModel.textChange, categoriesModel.itemChanged)) s.removeAll()
        val mainModel = ViewModelProviders.of(checkNotNull(findOrganizerFragment()), OrganizerFactoryProvider.getFactory())
            .get(LandscapeOrganizerViewModel::class.java)
        categoriesModel.itemsChange.add { items -> mainModel.setCategoryItems(items) }
        categoriesModel.itemSelected.add { item: LandscapeItem ->
            mainModel.selectCategoryItem(item)
        }

        val itemClickListener = EventListenerFactory.create { item: LandscapeItem ->
            forwardItemClick(item)
        }

        categoriesModel.itemClick.listen(itemClickListener)

        categoriesModel.textChange.observe { text: String ->
            mainModel.onCategoryText(
                text
            )
        }
        categoriesModel.itemChanged.add { item: LandscapeItem ->
            mainModel.updateCategoryItem(
                item
            )
        }
    }

    /**
     * Held as a single instance so that contains() in bindViewModel can recognise it. A null item
     * throws IllegalStateException.
     */
    private val categoryClickListener: ((ArgsMap?) -> Unit) = { item ->
        showCategories(checkNotNull(item))
    }

    /**
     * Kept as fields so that unbindViewModel can remove the same instances that showOrganizer
     * added.
     */
    private val activityOpenListener: (Any?) -> Unit = {
        log("LandscapeOrganizerController.onBeforeActivityOpen()")
        mainFragment.onBeforeWindowOpen()
    }

    private val activityClosedListener: (Any?) -> Unit = {
        log("LandscapeOrganizerController.onAfterActivityClosed()")
        mainFragment.onAfterActivityClosed()
    }

    /**
     * The organizer model is looked up at click time, so the click reaches whichever fragment
     * currently holds the container.
     */
    private fun forwardItemClick(item: LandscapeItem) {
        val mainModel = ViewModelProviders.of(checkNotNull(findOrganizerFragment()), OrganizerFactoryProvider.getFactory())
            .get(LandscapeOrganizerViewModel::class.java)
        mainModel.onCategoryItemClick(item)
    }

    /**
     * Clears every moreClickEvent listener, not only this controller's. The result and remove
     * callbacks set by bindViewModel stay set.
     */
    private fun unbindViewModel() {
        val fragment = findOrganizerFragment() ?: return
        ViewModelProviders.of(fragment, OrganizerFactoryProvider.getFactory())
            .get(LandscapeOrganizerViewModel::class.java).moreClickEvent().removeAll()
        fragment.onBeforeActivityOpen.remove(activityOpenListener)
        fragment.onAfterActivityClosed.remove(activityClosedListener)
    }

    /**
     * Returns null when there is no organizer. The casts throw if the container holds a fragment
     * of another type.
     */
    private fun findCategoriesFragment(): LandscapeCategoriesFragment? {
        val organizer = findOrganizerFragment() ?: return null
        return organizer.childFragmentManager.findFragmentById(R.id.landscape_categories_fragment) as LandscapeCategoriesFragment?
    }

    private fun findOrganizerFragment(): LandscapeOrganizerFragment? {
        return mainFragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment?
    }

    companion object
}
