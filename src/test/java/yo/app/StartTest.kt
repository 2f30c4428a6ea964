package yo.app

import actor.CatActor
import app.farm.VillageLandscape
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: MainActivity under Robolectric, the main Looper run for -Dseconds (default 5); the
 * program's own log goes to stdout. Checks that the village shows and its actors move.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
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
}
