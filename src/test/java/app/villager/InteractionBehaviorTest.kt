/*
 * Checks InteractionBehavior for the villager and grandpa, with a listener on the village bus that
 * answers each interaction_request. The answer carries the current partner, with result 1 while
 * partner is set and 0 once it is null, and the listener records the behaviour's elapsed time at
 * each request. The first start gets an answer; the second, unanswered, must finish between 30 and
 * 50 s with 10 to 20.2 s between requests.
 */
package app.villager

import app.farm.Actor
import app.farm.Human
import app.farm.VillageLandscape
import event.EventBus
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.app.Launch

@RunWith(RobolectricTestRunner::class)
class InteractionBehaviorTest {
    @Test
    fun takesAnAnswerElseAsksEvery10To20sAndEndsAfter30s() {
        val village = Launch.main().window.screen.getLandscapeViewport().landscape as VillageLandscape
        val bus = village.getVillage().eventBus
        val v = village.createFigure("villager")
        var partner: Actor? = village.grandpa.scene as Actor
        val asked = ArrayList<Float>()
        bus.subscribe("interaction_request", object : EventBus.EventListener<EventBus.CatEvent> {
            override fun onEvent(event: EventBus.CatEvent) {
                asked += (event.sender as InteractionBehavior).elapsed
                bus.post(EventBus.CatEvent("interaction_response", partner).apply { result = if (partner != null) 1 else 0 })
            }
        })
        assertNotNull(InteractionBehavior(v, Human.GRANDPA).apply { start() }.interactionController)
        partner = null
        asked.clear()
        val b = InteractionBehavior(v, Human.GRANDPA).apply { start() }
        // Ticks in 100 ms steps with a 60 s cap, so a behaviour that never finishes still ends the
        // loop and fails the assertions below.
        while (!b.isFinished && b.elapsed < 60f) b.tick(100)
        assertTrue("${b.elapsed}", b.isFinished && b.elapsed in 30f..50f)
        assertTrue("$asked", asked.size >= 2 && asked.zipWithNext().all { (a, c) -> c - a in 10f..20.2f })
    }
}
