/*
 * Tests GrandmaMilkCow both as the village runs it for grandma and as built by milk, which makes a
 * new grandma figure with its own CowController, sets milkMode and starts it. listen records into
 * posted the type of each matching event on the village bus. The tests read the chosen milk slot,
 * drive the command queue by hand with clearCommands, finishMilking and advanceQueue, give
 * MilkAction explicit time steps, and check how tick eases grandma's z in front of the cow.
 */
package game.cow

import action.StandAction
import actor.CatActor
import app.farm.SceneRunner
import app.farm.VillageLandscape
import event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.app.Launch
import yo.nativeland.village.cow.CowScript
import yo.nativeland.village.cow.ScriptCowController
import kotlin.math.exp

@RunWith(RobolectricTestRunner::class)
class GrandmaMilkCowTest {
    private val village by lazy { Launch.main().window.screen.getLandscapeViewport().landscape as VillageLandscape }
    private val cow get() = village.getCow()
    private val posted = ArrayList<String>()

    private fun listen(type: String) = village.getVillage().eventBus.subscribe(type, object : EventBus.EventListener<EventBus.CatEvent> {
        override fun onEvent(event: EventBus.CatEvent) { posted += event.type }
    })

    private fun milk(flags: Int, mode: String? = null) = village.createFigure("grandma").let {
        GrandmaMilkCow(CowController(it), it, flags).apply { milkMode = mode; start() }
    }

    @Test
    fun grandmaMilksTheCowUntilMoreThan10s() {
        val grandma = village.getVillage().rootSprite.children.filterIsInstance<CatActor>().first { it.name == "grandma" }
        val scene = (grandma.getScript() as SceneRunner).scene as GrandmaMilkCow
        val g = village.getVillage().routeGraph
        // The slot depends on the side of the midpoint between route points 15 and 11 that the cow
        // stands on: left of it gives 37, otherwise 42.
        assertEquals(if (cow.worldX < (g.getPoint(15).x() + g.getPoint(11).x()) / 2) 37 else 42, scene.milkSlot)
        val cowScript = (cow.getScript() as ScriptCowController).getCurrentScript() as CowScript
        listen("cow_finish_milk")
        var t = 0
        var milkFrom = 0
        var endAt = 0
        // Samples every 100 ms until the scene finishes or 30 s pass; milkFrom and endAt keep the
        // first times a milk clip and the end clip appear.
        while (!scene.isFinished && t < 30_000) {
            Launch.idle(100)
            t += 100
            val clip = grandma.spine.state.getCurrent(0)?.animationName ?: ""
            if (clip.startsWith("milk/milk")) {
                if (milkFrom == 0) milkFrom = t
                // While a milk clip plays, the cow's script must be running a StandAction.
                assertEquals(StandAction::class, cowScript.getCurrentActionClass())
            }
            if (clip.startsWith("milk/end") && endAt == 0) endAt = t
        }
        assertTrue(scene.isFinished)
        // The milk clips must run about 10 to 12 s before the end clip, and cow_finish_milk must
        // be posted exactly once.
        assertTrue("${endAt - milkFrom}", endAt - milkFrom in 9_800..12_300)
        assertEquals(listOf("cow_finish_milk"), posted)
        assertFalse(grandma.isVisible)
    }

    @Test
    fun slotByTheCowsSide() {
        cow.worldX = 850f
        // Cow x 850 gives slot 37 and 950 gives 42, so the switch lies between them; at 950, flag
        // 2 gives 25.
        assertEquals(37, milk(0).milkSlot)
        cow.worldX = 950f
        assertEquals(42, milk(0).milkSlot)
        assertEquals(25, milk(2).milkSlot)
        // Flag 1 places her at once, 60 left of the slot plus the bucket offset.
        milk(1).let { assertEquals(listOf(42, 940f, 255f), listOf(it.milkSlot, it.actor.worldX, it.actor.worldZ)) }
        // With instant_milk the slot is 18 and she is placed at x 1140, z 120.
        milk(1, "instant_milk").let { assertEquals(listOf(18, 1140f, 120f), listOf(it.milkSlot, it.actor.worldX, it.actor.worldZ)) }
        cow.getScript()!!.finish()
        // Once the cow's script is finished, flag 0 also gives slot 25.
        assertEquals(25, milk(0).milkSlot)
    }

    @Test
    fun milkingEndsOnRainOrPast10s() {
        listen("cow_finish_milk")
        val instant = milk(1, "instant_milk")
        // From an empty queue, finishing the instant mode and advancing once leaves milk2 on track
        // 0.
        instant.clearCommands()
        instant.finishMilking()
        instant.advanceQueue()
        assertEquals("milk/milk2", instant.trackAnimations[0])
        val s = milk(1)
        s.clearCommands()
        val milking = s.MilkAction(2).also { it.character = s }
        // 10 s of milking posts nothing and keeps a milk clip; the further 0.5 s takes the total
        // past 10 s, and finishMilking then queues the five end commands and posts cow_finish_milk
        // once.
        milking.update(10f)
        assertTrue(posted.isEmpty())
        assertTrue(s.trackAnimations[0]!!.startsWith("milk/milk"))
        milking.update(0.5f)
        s.finishMilking()
        val end = listOf("action", "cowState(2)", "idle", "release", "end")
        assertEquals(end, s.cmdQueue.map { it.describe() })
        assertEquals(listOf("cow_finish_milk"), posted)
        val rained = milk(1)
        rained.clearCommands()
        // Rain posted before finishMilking gives the same five end commands, even though this
        // milking got no time at all.
        village.getVillage().eventBus.post(EventBus.CatEvent("rain"))
        rained.finishMilking()
        assertEquals(end, rained.cmdQueue.map { it.describe() })
    }

    @Test
    fun easesBackInFrontOfTheCow() {
        val s = milk(1)
        // front is 1 below the cow's z; a grandma already in front of it stays put.
        val front = cow.worldZ - 1f
        s.actor.worldZ = front - 5f
        s.tick(16)
        assertEquals(front - 5f, s.actor.worldZ)
        s.actor.worldZ = front + 10f
        // Starting 10 behind front, a 1000 ms tick moves only by a 0.05 s step: the expected 10 *
        // exp(-0.5) matches easing at a rate of 10 per second, since 10 * 0.05 = 0.5.
        s.tick(1000)
        // The step is capped at 0.05 s.
        assertEquals(front + 10f * exp(-0.5f), s.actor.worldZ, 1e-3f)
    }
}
