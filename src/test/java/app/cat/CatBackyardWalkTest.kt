/*
 * Robolectric tests that start the app's village and drive the cat scene CatBackyardWalk. The
 * first test checks that the running cat moves along its route and, with verbose logging on, logs
 * its commands under the tag "p". The second test builds a separate walk on a fresh cat figure
 * tied to the tree figure. It empties the walk's queue, pushes commands itself, then posts events
 * on the village bus and checks the current action, the queue and a private flag after each one.
 */
package app.cat

import actor.CatActor
import app.cat.TreeBenchCatBehavior.TreeStageAction
import app.farm.HostActor
import app.farm.SceneRunner
import app.farm.VillageLandscape
import debug.DebugFlags
import event.EventBus.CatEvent
import geom.Vector2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import yo.app.Launch

@RunWith(RobolectricTestRunner::class)
class CatBackyardWalkTest {
    private fun village() = Launch.main().window.screen.getLandscapeViewport().landscape as VillageLandscape
    private fun figures(v: VillageLandscape) = v.getVillage().rootSprite.children.filterIsInstance<CatActor>()

    /** The started village runs the cat: it walks its first route, and verbose logs each command. */
    @Test
    fun catWalksFromTheStart() {
        // The verbose flag is global, so the finally block turns it off again for the tests that
        // follow.
        DebugFlags.isVerbose = true
        try {
            val cat = figures(village()).first { it.name == "cat" }
            assertTrue((cat.getScript() as SceneRunner).scene is CatBackyardWalk)
            val x = cat.worldX
            // After 6 s of idle time the cat has to be visible, more than 200 units further along
            // x, and still within 1 of z 50.
            Launch.idle(6000)
            assertTrue(cat.isVisible && cat.worldX > x + 200)
            assertEquals(50f, cat.worldZ, 1f)
            assertTrue(ShadowLog.getLogsForTag("p").any { it.msg.startsWith("cat: move(") })
        } finally {
            DebugFlags.isVerbose = false
        }
    }

    /** A turn clip turns the cat; the bus events: tree_shake, disappear (by target), beware_road (near or far). */
    @Test
    fun turnAndEvents() {
        val v = village()
        val bus = v.getVillage().eventBus
        val walk = CatBackyardWalk(v.createFigure("cat"), 5)
        walk.hostActor = HostActor.of(figures(v).first { it.name == "tree" })
        walk.start()
        // With the queue cleared and an interrupt callback that adds nothing, only the commands
        // queued here run.
        walk.clearCommands()
        walk.interruptCallback = {}
        walk.direction2 = -1f
        walk.pushCommand(TreeBenchCatBehavior.TurnAction::class, 1)
        walk.spine.update(1f)
        walk.tick(16)
        assertTrue(walk.direction == 2 && walk.velocity.data[0] > 0f)
        repeat(2) { walk.addCmdOfClass(TreeStageAction::class, 1) }
        walk.addCmdOfClass(TreeStageAction::class, 2)
        // One tree_shake jumps straight to the last queued stage (index 2) and drops the stages in
        // between; a second shake leaves that stage running.
        bus.post(CatEvent("tree_shake"))
        val stage = walk.currentAction as TreeStageAction
        assertEquals(2, stage.index)
        assertTrue(walk.cmdQueue.isEmpty())
        bus.post(CatEvent("tree_shake"))
        assertSame(stage, walk.currentAction)

        // treeShaking is private, so it is read through reflection.
        val shaking = CatBackyardWalk::class.java.getDeclaredField("treeShaking").apply { isAccessible = true }
        bus.post(CatEvent("disappear").apply { target = CatEvent.Target("dog") })
        assertTrue(shaking.getBoolean(walk))
        bus.post(CatEvent("disappear").apply { target = CatEvent.Target("cat") })
        assertFalse(shaking.getBoolean(walk))
        // A disappear event without a target throws IllegalStateException right out of post.
        assertThrows(IllegalStateException::class.java) { bus.post(CatEvent("disappear")) }

        figures(v).forEach { it.setVisible(false) }
        walk.direction2 = 1f
        walk.actor.setWorldPositionXZ(Vector2(600f, 100f))
        bus.post(CatEvent("beware_road"))
        assertSame(stage, walk.currentAction)
        // At z 100 a beware_road event changes nothing; at z 55 it starts an offset move of 35
        // with offset (0, 20) and queues finishRoute.
        walk.actor.setWorldPositionXZ(Vector2(600f, 55f))
        bus.post(CatEvent("beware_road"))
        assertEquals("move(35, MOVE_OFFSET, 0.0)", walk.currentAction!!.describe())
        assertEquals(listOf(0f, 20f), walk.offset.data.toList())
        assertEquals(listOf("finishRoute"), walk.cmdQueue.map { it.describe() })
    }
}
