package app.street

import app.village.StreetScene
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import streets.Street
import yo.app.Launch

@RunWith(RobolectricTestRunner::class)
class StreetWalkerTest {
    /** In the town a passer-by crosses to the right, waits off the street, and one comes back to the left. */
    @Test
    fun crossesTown() {
        val main = Launch.main()
        main.window.openLandscape("town", false)
        Launch.idle(100)
        val scene = main.window.screen.getLandscapeViewport().landscape.root.children.filterIsInstance<StreetScene>().single()
        val first = scene.children.filterIsInstance<Creature>().single()
        Launch.idle(5000)
        assertEquals(main.window.stage.pixelWidth() + 20f, first.x)
        Launch.idle(3000)
        assertTrue(first.isExited)
        val back = scene.children.filterIsInstance<Creature>().single()
        assertEquals(1, back.getDirection())
        Launch.idle(5000)
        assertEquals(-20f, back.x)
    }

    /** Enters half a width outside the edge it faces, paused; leaving exits it unless finished. */
    @Test
    fun edges() {
        val street = Street(0f, 300f)
        val right = Creature(40f, 90f, 2, 80f)
        val toRight = StreetWalker(right, street)
        toRight.activate()
        right.tick(1000)
        assertEquals(320f, right.x)
        toRight.deactivate()
        assertTrue(right.isExited)
        val left = Creature(40f, 90f, 1, 80f)
        val toLeft = StreetWalker(left, street)
        toLeft.activate()
        assertEquals(-20f, left.x)
        toLeft.finish()
        left.tick(1000)
        assertEquals(-100f, left.x)
        assertFalse(left.isExited)
    }
}
