/*
 * Runs BenchBehavior on the village's villager and checks, through a log of what it does, how it
 * reacts to events posted on the village event bus. start sets the villager's x and direction,
 * installs a SceneRunner whose "b" entry yields the behaviour, then watch samples it every 100 ms.
 * seen keeps only the first occurrence of each command description and clip name, so assertions
 * compare the order in which things first appear.
 */
package app.villager

import actor.CatActor
import app.farm.SceneRunner
import app.farm.VillageLandscape
import event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.app.Launch

@RunWith(RobolectricTestRunner::class)
class BenchBehaviorTest {
    private val village by lazy { Launch.main().window.screen.getLandscapeViewport().landscape as VillageLandscape }
    private val bus get() = village.getVillage().eventBus
    private val v by lazy { village.getVillage().rootSprite.children.filterIsInstance<CatActor>().first { it.name == "villager" } }
    private val bench get() = village.getVillage().routeGraph.getPoint(34).x()
    private val seen = ArrayList<String>()

    private fun on(type: String) = bus.post(EventBus.CatEvent(type))

    /** Runs a bench behaviour from x facing d as the villager's controller, noting its commands and clips. */
    private fun start(x: Float, d: Int, ms: Int) = BenchBehavior(v).also { b ->
        v.worldX = x
        v.direction = d
        v.runScript(SceneRunner(v, mapOf("b" to { _ -> b })))
        watch(b, ms)
    }

    /**
     * Takes ms / 100 steps of 100 ms (integer division drops any remainder), recording the current
     * action's describe() and the clip on track 0 when not seen before.
     */
    private fun watch(b: BenchBehavior, ms: Int) = repeat(ms / 100) {
        Launch.idle(100)
        listOfNotNull(b.currentAction?.describe(), v.spine.state.getCurrent(0)?.animationName).forEach { if (it !in seen) seen += it }
    }

    @Test
    fun arrivingSitsWithAHumanOnceLeavingResets() {
        on("grandpa_bench")
        start(bench + 300f, 1, 75_000)
        // The first new entry is the exact move to route point 34, which is where bench reads its
        // x.
        assertEquals("move(34, MOVE_OFFSET_EXACT, 0.0)", seen[0])
        // After the interaction grandpa counts as seated: the villager steps along.
        assertTrue(seen.toString(), seen.indexOf("runScript") in 0 until seen.indexOf("move(34, MOVE_OFFSET, 0.0)"))
        // The second run starts 100 left of the bench facing 2 and must end about 100 right of it,
        // within 5 units, still facing 2.
        start(bench - 100f, 2, 45_000)
        assertEquals(bench + 100f, v.worldX, 5f)
        assertEquals(2, v.direction)
    }

    @Test
    fun musicKeepsTheVillagerOnTheBench() {
        // Without music it ends at once, the villager standing idle.
        assertTrue(MusicListenBehavior(v).apply { start() }.isFinished)
        assertEquals("idle/0", v.spine.state.getCurrent(0)?.animationName)
        on("music_play")
        // Starting 50 right of the bench facing 1 with music posted: the first three new entries
        // are the seat-start command, its clip and runScript, and the villager reaches the default
        // seat clip without the move along point 34.
        start(bench + 50f, 1, 9_000)
        assertEquals(listOf("playAnimation([idle/seat_start])", "idle/seat_start", "runScript"), seen.take(3))
        assertTrue(seen.toString(), "idle/seat_default" in seen && "move(34, MOVE_OFFSET, 0.0)" !in seen)
    }
}
