/*
 * Follows the villager's ScriptedActor: it waits until a ScriptPlayer becomes current, then
 * scheduleScript(0) and scheduleScript(1) force the entrance and the bench scripts. The Looper is
 * idled in 500 ms steps, so t counts simulated time since the launch.
 */
package app.villager

import actor.CatActor
import app.farm.VillageLandscape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import scripts.WaitScript
import yo.app.Launch

@RunWith(RobolectricTestRunner::class)
class ScriptedActorTest {
    @Test
    fun villagerWaitsThenRunsScripts() {
        val village = Launch.main().window.screen.getLandscapeViewport().landscape as VillageLandscape
        val v = village.getVillage().rootSprite.children.filterIsInstance<CatActor>().first { it.name == "villager" }
        val scripts = v.getScript() as ScriptedActor
        // t starts at 500 because Launch.main has already idled 500 ms before returning.
        var t = 500
        // Polls up to 36 s; the assertion then wants the player between 25 s and 35.5 s.
        while (scripts.getCurrentScript() !is ScriptPlayer && t < 36_000) {
            Launch.idle(500)
            t += 500
        }
        assertTrue("$t", scripts.getCurrentScript() is ScriptPlayer && t in 25_000..35_500)
        // The entrance walks from the left edge to waypoint 22, where the villager goes; then it waits again.
        scripts.scheduleScript(0)
        Launch.idle(41_000)
        assertTrue(scripts.getCurrentScript() is WaitScript)
        assertFalse(v.isVisible)
        // After the entrance the villager is hidden at x 2000, within 1 unit.
        assertEquals(2000f, v.worldX, 1f)
        // Out of the village, the villager sits down at the bench.
        scripts.scheduleScript(1)
        Launch.idle(500)
        assertTrue(v.isVisible)
        // The raw coordinate arrays are compared, so after 500 ms the villager must stand exactly
        // on route point 34.
        assertEquals(village.getVillage().routeGraph.getPoint(34).data.toList(), v.worldPositionXZ.data.toList())
    }
}
