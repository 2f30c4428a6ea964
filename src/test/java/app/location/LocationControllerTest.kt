/*
 * Tests the location controller through the deltas it dispatches. A switch yields a selection
 * delta and then a full weather delta, and a rename shows up as an info change. A disposed
 * controller sends nothing more. A weather change that arrives while another is pending merges
 * into "all", and a new home re-resolves "#home" without changing the id. The listen helper
 * collects every delta into one shared list.
 */
package app.location

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.core.event.DeltaEvent
import rs.core.event.RsEvent
import time.TimeUtils
import weather.WeatherDelta
import yo.app.Launch
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class LocationControllerTest {
    private val deltas = ArrayList<PendingDelta>()

    /**
     * Casts each event's delta to PendingDelta, so any other delta type fails the test at once.
     */
    private fun listen(location: LocationController) =
        location.deltaEvents.add { deltas.add((it as DeltaEvent).delta as PendingDelta) }

    /** The window's location: select by id, select another (its landscape shows), rename it, dispose. */
    @Test
    fun selectRenameDispose() {
        val window = Launch.main().window
        val location = window.modelHolder.location
        listen(location)
        location.switchLocation("2640729")
        Launch.idle(50)
        // One selection delta, then the loaded weather.
        assertEquals(2, deltas.size)
        assertTrue(deltas[0].locationChanged && deltas[0].idChanged && !deltas[0].infoChanged && deltas[0].weather == null)
        assertTrue(deltas[1].weather!!.all)
        assertEquals("Oxford", location.requirePendingInfo().getName())
        assertTrue(location.isSunUpAt(TimeUtils.date(2020, 6, 21, 12, 0, 0)))
        assertFalse(location.isSunUpAt(TimeUtils.date(2020, 6, 21, 0, 0, 0)))
        assertNotNull(location.locationLoader.weather.current.getJson())
        // Maps id 524901 to the town landscape before switching, so the switch must swap the main
        // view's landscape.
        YoModel.landscapeManager.setLandscapeIdForLocationId("524901", "town")
        location.switchLocation("524901")
        Launch.idle(200)
        assertEquals("town", window.getMainView().getLandscapeHost().landscape.getInfo().id)
        val info = location.requireMainInfo()
        // The rename is undone in finally with resetName and apply, so other tests see the
        // registry's own name.
        try {
            info.setName("Moskva")
            info.apply()
            Launch.idle(50)
            assertEquals("Moskva", location.requirePendingInfo().getName())
            assertTrue(deltas.last().infoChanged)
            location.dispose()
            Launch.idle(50)
            // Counted after dispose: the name reset and a further switch must add no deltas.
            val count = deltas.size
            info.resetName()
            info.apply()
            location.switchLocation("2640729")
            Launch.idle(50)
            assertEquals(count, deltas.size)
        } finally {
            info.resetName()
            info.apply()
        }
    }

    @Test
    fun rules() {
        val manager = LocationManager()
        // A standalone controller on its own LocationManager, not the window's, so home changes
        // stay within this test.
        val location = LocationController(manager, "test")
        listen(location)
        assertThrows(IllegalArgumentException::class.java) { location.selectLocation("#") {} }
        location.switchLocation("#home")
        Launch.idle(50)
        // Drops the deltas from the initial switch, so only what follows is counted.
        deltas.clear()
        // A weather change while another is still pending collapses into "all".
        location.getPendingDelta().weather = WeatherDelta()
        location.locationLoader.events().dispatch(DeltaEvent(RsEvent.changeType(), WeatherDelta()))
        assertTrue(deltas.single().weather!!.all)
        // A manager delta that changes neither home nor location is not applied.
        deltas.clear()
        manager.events.dispatch(DeltaEvent(RsEvent.changeType(), LocationManagerDelta()))
        Launch.idle(50)
        assertTrue(deltas.isEmpty())
        // A new home: "#home" now stands for Moscow; the id stays.
        manager.setHomeId("524901")
        manager.commit()
        Launch.idle(50)
        assertTrue(deltas[0].homeChanged && deltas[0].locationChanged && !deltas[0].idChanged)
        assertEquals("Moscow", location.requirePendingInfo().getName())
        location.dispose()
    }
}
