/*
 * Robolectric tests of the landscape organizer opened from the main fragment. They cover picking a
 * landscape from the list, the categories screen and the order in which back closes things, and a
 * result held while paused. They also cover restoring the organizer after recreate and how
 * openOrganizer treats options. The helpers find fragments by their container ids, read ListView
 * rows by their text, and tap a row by that text. They idle the looper after each open or back so
 * fragment transactions finish.
 */
package app.controller

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.village.TownLandscape
import categorymodel.LandscapeCategoriesViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import organizer.LandscapeItem
import organizer.LandscapeOrganizerViewModel
import yo.app.Launch
import yo.app.MainActivity
import yo.app.R
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.host.ui.landscape.OrganizerFactoryProvider
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class LandscapeOrganizerControllerTest {
    /**
     * Null when no organizer fragment is in the container.
     */
    private fun organizer(main: MainFragment) =
        main.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment?

    private fun categories(main: MainFragment) = organizer(main)!!.childFragmentManager.findFragmentById(R.id.landscape_categories_fragment)

    private fun model(f: LandscapeOrganizerFragment) =
        ViewModelProvider(f, OrganizerFactoryProvider.getFactory()).get(LandscapeOrganizerViewModel::class.java)

    private fun list(f: Fragment) = f.requireView().findViewById<ListView>(R.id.list)

    /**
     * Row text comes from each adapter item's toString, so tap matches rows by their shown text.
     */
    private fun rows(f: Fragment) = list(f).let { l -> (0 until l.count).map { l.adapter.getItem(it).toString() } }

    private fun tap(f: Fragment, row: String) = list(f).performItemClick(null, rows(f).indexOf(row), 0)

    private fun open(main: MainFragment) {
        main.requireView().findViewById<View>(R.id.button_landscapes).performClick()
        Launch.idle(100)
    }

    /**
     * Goes through the activity's back handling, so the test checks the order in which fragments
     * close.
     */
    private fun back(main: MainFragment) = main.requireActivity().onBackPressed().also { Launch.idle(100) }

    @Test
    fun pickTheTownFromTheStart() {
        val main = Launch.main()
        open(main)
        val organizer = organizer(main)!!
        // The checked row marks the landscape in use, Village at the start.
        assertEquals("Village", rows(organizer)[list(organizer).checkedItemPosition])
        tap(organizer, "More in city")
        assertEquals(listOf("Town", "Airport", "Station", "Oriental"), rows(categories(main)!!))
        back(main)
        // The first back closes only the categories screen and leaves the organizer open.
        assertNull(categories(main))
        tap(organizer, "Town")
        Launch.idle(500)
        assertFalse(main.isOrganizerVisible())
        assertTrue(main.window.screen.getLandscapeViewport().landscape is TownLandscape)
        open(main)
        // Reopening after a pick shows the same fragment instance with the new landscape checked.
        assertSame(organizer, organizer(main))
        assertEquals("Town", rows(organizer)[list(organizer).checkedItemPosition])
        back(main)
        assertFalse(main.isOrganizerVisible())
        // The last back hides the organizer without finishing the activity.
        assertFalse(main.requireActivity().isFinishing)
    }

    /** Categories forward text, selection, change and click; back closes them, then the selection, then the organizer. */
    @Test
    fun categoriesAndBack() {
        val main = Launch.main()
        open(main)
        val organizer = organizer(main)!!
        tap(organizer, "More in city")
        var cats = categories(main)!!
        val catModel = ViewModelProvider(cats).get(LandscapeCategoriesViewModel::class.java)
        // A long press on row 1 of the categories selects that landscape in the organizer's model.
        list(cats).let { it.onItemLongClickListener.onItemLongClick(it, null, 1, 0) }
        assertEquals("airport", model(organizer).selectedId)
        cats.requireView().findViewById<EditText>(R.id.filter).setText("ai")
        // A changed item in the categories renames its row in the organizer list.
        catModel.itemChanged.dispatch(LandscapeItem("airport", "Air", "city"))
        assertTrue("Air" in rows(organizer))
        back(main)
        assertNull(categories(main))
        assertEquals("airport", model(organizer).selectedId)
        back(main)
        // The second back resets the selection to the landscape in use, and only the third hides
        // the organizer.
        assertEquals("village", model(organizer).selectedId)
        assertTrue(main.isOrganizerVisible())
        back(main)
        assertFalse(main.isOrganizerVisible())
        open(main)
        tap(organizer, "More in city")
        cats = categories(main)!!
        // The filter text typed earlier still applies when the categories open again.
        assertEquals(listOf("Air"), rows(cats))
        tap(cats, "Air")
        Launch.idle(500)
        // The changed landscape is shown; the edited organizer is gone, so the next open builds another.
        assertEquals("airport", main.window.screen.getLandscapeViewport().landscape.getInfo().id)
        assertNull(organizer(main))
        open(main)
        assertTrue("Airport" in rows(organizer(main)!!))
    }

    @Test
    fun secondOpenPendingResultAndRecreate() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        Launch.idle(500)
        var main = activity.get().supportFragmentManager.findFragmentByTag("main") as MainFragment
        val results = ArrayList<String>()
        // The callback receives the landscape id chosen in the organizer.
        main.organizerController.openOrganizer(null) { results.add(it.landscapeId) }
        Launch.idle(100)
        val organizer = organizer(main)!!
        // A second open only passes its options; the first callback stays.
        main.organizerController.openOrganizer(Bundle().apply { putString("selectedLandscapeId", "ocean") }) { results.add("second") }
        assertEquals("ocean", model(organizer).selectedId)
        // While the activity is paused, a pick hides the organizer but holds its result until
        // resume.
        activity.pause()
        tap(organizer, "Seaside")
        assertFalse(organizer.isVisible)
        assertTrue(results.isEmpty())
        activity.resume()
        assertEquals(listOf("seaside"), results)
        main.organizerController.openOrganizer(null, null)
        Launch.idle(100)
        tap(organizer, "More in city")
        activity.recreate()
        Launch.idle(100)
        main = activity.get().supportFragmentManager.findFragmentByTag("main") as MainFragment
        assertTrue(main.isOrganizerVisible())
        // After recreate the organizer is restored directly, with no open left pending.
        assertFalse(main.organizerController.pendingOpen)
        // The restored categories forward a selection once.
        var changes = 0
        model(organizer(main)!!).changed.add { changes++ }
        ViewModelProvider(categories(main)!!).get(LandscapeCategoriesViewModel::class.java).itemSelected.dispatch(LandscapeItem("airport", "Airport", "city"))
        assertEquals(1, changes)
        back(main)
        // Options this organizer can't take remove it.
        main.organizerController.openOrganizer(Bundle().apply { putBoolean("enable_personalized_ads", true) }, null)
        assertNull(organizer(main))
        // With consent given, an organizer opened for personalised ads is kept on reopen.
        YoModel.ad.consentController.isPersonalizedAdsEnabled = true
        try {
            main.organizerController.openOrganizer(null, null)
            Launch.idle(100)
            main.organizerController.openOrganizer(Bundle().apply { putBoolean("enable_personalized_ads", true) }, null)
            assertTrue(main.isOrganizerVisible())
        } finally {
            YoModel.ad.consentController.isPersonalizedAdsEnabled = false
        }
    }
}
