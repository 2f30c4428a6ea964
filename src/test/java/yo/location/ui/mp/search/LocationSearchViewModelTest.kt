package yo.location.ui.mp.search

import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import platform.Platforms
import searchcontext.SearchContext
import yo.app.Launch
import yo.lib.mp.model.YoModel
import yo.location.ui.mp.search.LocationSearchViewModel.SearchState

@RunWith(RobolectricTestRunner::class)
class LocationSearchViewModelTest {
    @Test
    fun rules() {
        val recents = YoModel.locationManager.recents
        val saved = recents.toList()
        val model = LocationSearchViewModel().apply { isSearchEnabled = true }
        model.initialize(SearchContext(Robolectric.buildActivity(FragmentActivity::class.java).get(), Platforms.defaultPlatform))
        val removed = ArrayList<Int>()
        model.setOnItemRemoveRequest { index, _ -> removed.add(index) }
        fun ids() = model.listItems.value.map { it.locationId }
        try {
            model.loadInitialState()
            assertEquals(saved, ids())
            // A swipe past the end changes nothing and offers no undo.
            model.onItemSwiped(saved.size)
            assertEquals(saved, ids())
            assertTrue(removed.isEmpty())
            // A swiped row leaves the recents; undo puts it back in its place.
            val item = model.itemAt(1)
            model.onItemSwiped(1)
            assertEquals(listOf(saved[0], saved[2]), recents)
            model.restoreItem(removed.single(), item)
            assertEquals(saved, recents)
            // Drag: the first row takes the second's place.
            model.moveItem(model.itemAt(0), model.itemAt(1))
            assertEquals(listOf(saved[1], saved[0], saved[2]), recents)
            // No match shows none; a blank query shows the recents, even with an answer on its way.
            model.updateQuery("zzz")
            Launch.idle(10)
            assertEquals(SearchState.STATE_NOT_FOUND, model.searchState.value)
            assertTrue(ids().isEmpty())
            model.updateQuery("lon")
            model.updateQuery("   ")
            Launch.idle(10)
            assertEquals(SearchState.STATE_RECENTS, model.searchState.value)
            assertEquals(recents, ids())
        } finally {
            recents.clear()
            recents.addAll(saved)
        }
    }
}
