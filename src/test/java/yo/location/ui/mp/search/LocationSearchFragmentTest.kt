/*
 * Drives the location search screen opened by the main screen's locations button: typing filters
 * the recent list, a click selects a location and closes the screen, a swipe deletes a row with an
 * undo snackbar, the view model reorders rows, and back closes it. Other tests check the loading
 * spinner, the panel width after rotation and that Russian shows no Latin text outside place
 * names. Views are found by a depth-first search by type, and the Looper is idled after each step
 * so lists and fragments settle.
 */
package yo.location.ui.mp.search

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.controller.MainFragment
import com.google.android.material.snackbar.SnackbarContentLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import util.DimensionUtils
import yo.app.Launch
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.UiOptions
import yo.location.ui.mp.search.view.LocationSearchView

@RunWith(RobolectricTestRunner::class)
class LocationSearchFragmentTest {
    /**
     * Depth-first with children in order: returns v itself if it is a c, else the first match
     * among its descendants, or null for a leaf that is not a c.
     */
    private fun <T : View> find(v: View, c: Class<T>): T? =
        if (c.isInstance(v)) c.cast(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), c) } }

    /**
     * Takes the first TextView in each visible row; a row without one throws on !!.
     */
    private fun labels(list: RecyclerView) = (0 until list.childCount).map { find(list.getChildAt(it), TextView::class.java)!!.text.toString() }

    /**
     * Down time and event time are the same uptime; 10 ms of idle then lets the list act on the
     * event.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        Launch.idle(10)
    }

    private fun open(main: MainFragment): LocationSearchFragment {
        main.requireView().findViewById<View>(R.id.button_locations).performClick()
        Launch.idle(400)
        // The fragment is read only after 400 ms of idle, so its transaction has committed.
        return main.childFragmentManager.findFragmentById(R.id.search_container) as LocationSearchFragment
    }

    /** Open Locations, search, pick; reopen, swipe a row away and undo, reorder, back. */
    @Test
    fun searchPickSwipeReorder() {
        val main = Launch.main()
        val manager = YoModel.locationManager
        // Recents, selection and keyboard controller are saved first so finally can restore them
        // for other tests.
        val recents = manager.recents.toList()
        val selected = manager.getSelectedId()!!
        val keyboard = UiOptions.Hud.locationSearchController
        try {
            var screen = open(main).requireView()
            var list = find(screen, RecyclerView::class.java)!!
            assertEquals(listOf("London", "Oxford", "Moscow"), labels(list))
            find(screen, EditText::class.java)!!.setText("lon")
            Launch.idle(50)
            assertEquals(listOf("London"), labels(list))
            // Picking London selects it and closes the search fragment.
            list.getChildAt(0).performClick()
            Launch.idle(400)
            assertEquals("2643743", main.window.modelHolder.location.getLocationId())
            assertNull(main.childFragmentManager.findFragmentById(R.id.search_container))

            screen = open(main).requireView()
            list = find(screen, RecyclerView::class.java)!!
            // Swipe: down at x 10 on the first row's vertical centre, ten moves of 30 px, up at x
            // 310.
            val y = list.getChildAt(0).height / 2f
            touch(list, MotionEvent.ACTION_DOWN, 10f, y)
            for (x in 1..10) touch(list, MotionEvent.ACTION_MOVE, 10f + 30 * x, y)
            touch(list, MotionEvent.ACTION_UP, 310f, y)
            // 1000 ms lets the swipe finish removing the row and shows the snackbar.
            Launch.idle(1000)
            assertEquals(listOf("Oxford", "Moscow"), labels(list))
            val snackbar = find(main.requireActivity().window.decorView, SnackbarContentLayout::class.java)!!
            assertEquals("Delete", snackbar.messageView.text.toString())
            // Undo puts London back at the top.
            snackbar.actionView.performClick()
            Launch.idle(400)
            assertEquals(listOf("London", "Oxford", "Moscow"), labels(list))

            val model = (main.childFragmentManager.findFragmentById(R.id.search_container) as LocationSearchFragment).getViewModel()
            // Moving item 0 onto item 1 swaps the first two rows, and manager.recents follows the
            // same order.
            model.moveItem(model.itemAt(0), model.itemAt(1))
            Launch.idle(400)
            assertEquals(listOf("Oxford", "London", "Moscow"), labels(list))
            assertEquals(listOf(recents[1], recents[0], recents[2]), manager.recents)

            find(screen, EditText::class.java)!!.requestFocus()
            // Back with the field focused closes the screen and leaves the keyboard visible, which
            // is why finally hides it.
            main.requireActivity().onBackPressed()
            Launch.idle(400)
            assertNull(main.childFragmentManager.findFragmentById(R.id.search_container))
            assertTrue(keyboard.isKeyboardVisible())
        } finally {
            // Restoring in finally keeps a failed assertion from leaving changed recents,
            // selection or keyboard state for later tests.
            manager.recents.clear()
            manager.recents.addAll(recents)
            manager.select(selected)
            keyboard.setKeyboardVisible(false)
        }
    }

    /** The spinner follows the loading state, on and off. */
    @Test
    fun spinnerFollowsLoading() {
        val fragment = open(Launch.main())
        val spinner = find(fragment.requireView(), ProgressBar::class.java)!!
        // No idle between dispatch and the check, so the spinner has to follow each state at once.
        fragment.getViewModel().loadingState.dispatch(true)
        assertEquals(View.VISIBLE, spinner.visibility)
        fragment.getViewModel().loadingState.dispatch(false)
        assertEquals(View.GONE, spinner.visibility)
    }

    /** A phone turned to landscape gets the 420 dp panel, and the full width back in portrait. */
    @Test
    fun rotationSetsPanelWidth() {
        val fragment = open(Launch.main())
        val panel = find(fragment.requireView(), LocationSearchView::class.java)!!
        // Landscape expects 420 dp in pixels, portrait MATCH_PARENT; the qualifiers are changed
        // and then handed to onConfigurationChanged by hand.
        for ((qualifiers, width) in listOf("+land" to DimensionUtils.dpToPx(fragment.context, 420), "+port" to ViewGroup.LayoutParams.MATCH_PARENT)) {
            RuntimeEnvironment.setQualifiers(qualifiers)
            fragment.onConfigurationChanged(fragment.resources.configuration)
            assertEquals(width, panel.layoutParams.width)
        }
    }

    /** In Russian the screen's own texts are Russian: only place names stay Latin. */
    @Test
    @Config(qualifiers = "ru")
    fun russianTexts() {
        val screen = open(Launch.main()).requireView()
        // Collects text and hint of every TextView but skips RecyclerView subtrees, where the
        // place names are.
        fun texts(v: View): List<CharSequence?> = when (v) {
            is RecyclerView -> emptyList()
            is TextView -> listOf(v.text, v.hint)
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        val seen = texts(screen).toMutableList()
        // A query with no match is typed so that the empty-result text appears and is collected
        // too.
        find(screen, EditText::class.java)!!.setText("щщщ")
        Launch.idle(50)
        seen += texts(screen)
        // Null texts pass; any Latin letter in a collected text fails.
        assertTrue(seen.toString(), seen.none { it != null && Regex("[A-Za-z]").containsMatchIn(it) })
        assertTrue(seen.toString(), "Ничего не найдено" in seen.map { it.toString() })
    }
}
