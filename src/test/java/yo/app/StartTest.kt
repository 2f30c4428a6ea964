package yo.app

import actor.CatActor
import android.graphics.Canvas
import android.graphics.Paint
import app.farm.VillageLandscape
import app.location.LocationInfoRegistry
import app.shots.ShotController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import time.TimeUtils

/**
 * The start: MainActivity under Robolectric, the main Looper run for -Dseconds (default 5); the
 * program's own log goes to stdout. Checks that the village shows and its actors move, and that
 * the landscape's text overlay names the place.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun restore() {
        TimeUtils.setDebugTime(0)
        LocationInfoRegistry.all().forEach { it.resetName() }
    }

    @Test
    fun start() {
        val main = Launch.main()
        val village = main.window.screen.getLandscapeViewport().landscape as VillageLandscape
        val actors = village.getVillage().rootSprite.children.filterIsInstance<CatActor>()
        assertTrue(actors.map { it.name }.containsAll(listOf("cow", "cat", "grandma", "villager", "grandpa")))
        val before = actors.map { it.worldX to it.worldZ }
        Launch.idle(1000 * System.getProperty("seconds", "5").toLong())
        assertNotNull(village.grandpa.scene)
        assertTrue("an actor moved", actors.map { it.worldX to it.worldZ } != before)
    }

    @Test
    fun overlayNamesThePlace() {
        val main = Launch.main()
        fun texts() = mutableListOf<String>().also { texts ->
            main.window.getView().draw(object : Canvas() {
                override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts += text }
            })
        }
        assertEquals(listOf("London"), texts())
        ShotController(main.window).showShotById("airport")
        Launch.idle(200)
        assertEquals(listOf("New York"), texts())
    }
}
