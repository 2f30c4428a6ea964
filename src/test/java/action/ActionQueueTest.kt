package action

import app.farm.DirectionalSpineActor
import app.farm.VillageLandscape
import geom.Vector2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.app.Launch

@RunWith(RobolectricTestRunner::class)
class ActionQueueTest {
    private var setups = 0

    private fun actors(n: Int): List<DirectionalSpineActor> {
        val v = Launch.main().window.screen.getLandscapeViewport().landscape as VillageLandscape
        return List(n) {
            object : DirectionalSpineActor("t$it", v.createFigure("cat"), 0) {
                override fun onSetup() { setups++ }
            }.also { it.start() }
        }
    }

    /** Thinking asks the callback before onSetup and idles on a dry queue; finish goes on; removeCmd. */
    @Test
    fun queue() {
        val a = actors(1)[0]
        assertTrue(a.currentAction is ThinkingAction)
        assertEquals(1, setups)
        a.interruptCallback = { it.addCmdOfClass(WaitTask::class, 100) }
        a.pushCommand(ThinkingAction::class)
        a.tick(16)
        assertTrue(a.currentAction is WaitTask)
        assertEquals(1, setups)
        a.interruptCallback = null
        repeat(7) { a.tick(16) }
        assertTrue(a.currentAction is ThinkingAction)
        assertEquals(2, setups)

        a.addCmdOfClass(WaitTask::class, 50)
        a.addCmdOfClass(ClearIdle::class)
        a.addCmdOfClass(WaitTask::class, 60)
        assertTrue(a.removeCmd { it is WaitTask })
        assertEquals(listOf("clearIdle"), a.cmdQueue.map { it.describe() })
        assertFalse(a.removeCmd { it is WaitTask })
    }

    /** Two actors that name each other go on from a barrier only once both stand at it. */
    @Test
    fun barrier() {
        val (a, b) = actors(2)
        a.barrierGroup = listOf(a, b)
        b.barrierGroup = a.barrierGroup
        a.addCmdOfClass(BarrierAction::class, 1)
        a.addCmdOfClass(WaitTask::class, 1000)
        b.addCmdOfClass(WaitTask::class, 200)
        b.addCmdOfClass(BarrierAction::class, 1)
        b.addCmdOfClass(WaitTask::class, 1000)
        val tick = { repeat(10) { a.tick(16); b.tick(16) } }
        tick()
        assertTrue(a.currentAction is BarrierAction && b.currentAction is WaitTask)
        tick()
        assertTrue(a.currentAction is WaitTask && b.currentAction is WaitTask)
    }

    /**
     * A move brakes before a further plain move, not before an exact one; the exact one snaps and
     * stops. Carried off its node, the actor walks to a node by the shortest way from where it is.
     */
    @Test
    fun moveArrival() {
        val a = actors(1)[0]
        a.brakingDistance = 20f
        a.actor.setWorldPositionXZ(a.routeGraph.getPoint(5))
        a.addCmdOfClass(MoveAction::class, 0, MoveAction.MoveType.MOVE)
        a.addCmdOfClass(MoveAction::class, 23, MoveAction.MoveType.MOVE)
        a.addCmdOfClass(MoveAction::class, 5, MoveAction.MoveType.MOVE_OFFSET_EXACT)
        val arrivals = ArrayList<Float>()
        var cur = a.currentAction
        repeat(2000) {
            a.tick(16)
            if (a.currentAction !== cur) arrivals += a.actor.worldX
            cur = a.currentAction
        }
        assertEquals(4, arrivals.size)
        assertEquals(580f, arrivals[1], 2f)
        assertEquals(900f, arrivals[2], 2f)
        assertEquals(300f, arrivals[3])
        assertEquals(0f, a.velocity.data[0])
        a.actor.setWorldPositionXZ(Vector2(440f, 60f))
        assertEquals(1, a.moveToRouteNode(0))
    }
}
