package yo.app

import actor.CatActor
import android.os.Looper
import app.controller.MainFragment
import app.farm.VillageLandscape
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start: MainActivity under Robolectric, the main Looper run for -Dseconds (default 5); the
 * program's own log goes to stdout. Checks that the village shows and its actors move.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(1))
        val main = activity.supportFragmentManager.findFragmentByTag("main") as MainFragment
        val village = main.window.screen.getLandscapeViewport().landscape as VillageLandscape
        val actors = village.getVillage().rootSprite.children.filterIsInstance<CatActor>()
        assertTrue(actors.map { it.name }.containsAll(listOf("cow", "cat", "grandma", "villager", "grandpa")))
        val before = actors.map { it.worldX to it.worldZ }
        looper.idleFor(Duration.ofSeconds(System.getProperty("seconds", "5").toLong()))
        assertNotNull(village.grandpa.scene)
        assertTrue("an actor moved", actors.map { it.worldX to it.worldZ } != before)
    }
}
