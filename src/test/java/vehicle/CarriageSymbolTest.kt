/*
 * Tests CarriageSymbol in the town's street: its label, tap counting through real touch events,
 * its size and hit rectangle, and the timer that disposes it. Random draws are made repeatable
 * through Seeds.fixed, and the second test replays them with its own Random from the same seed;
 * finally clears the fixed seed for later tests.
 */
package vehicle

import android.view.MotionEvent
import app.village.StreetScene
import geom.Vector2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.Stage
import street.StreetLife
import symbol.SymbolLabel
import util.Seeds
import yo.app.Launch
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class CarriageSymbolTest {
    /** In the town, two taps on the carriage count; one beside it does not. */
    @Test
    fun tapsInTown() {
        val main = Launch.main()
        main.window.openLandscape("town", false)
        Launch.idle(100)
        val scene = main.window.screen.getLandscapeViewport().landscape.root.children.filterIsInstance<StreetScene>().single()
        val c = scene.children.filterIsInstance<CarriageSymbol>().single()
        assertTrue(c.children.filterIsInstance<SymbolLabel>().single().text.matches(Regex("baby-[1-9]")))
        // Taps land 2 above the symbol's origin, converted to global view coordinates.
        val p = c.localToGlobal(Vector2(0f, -2f))
        // A down and up pair is sent at dx 0, 0 and 20: twice on the symbol, once 20 to the side.
        for (dx in listOf(0f, 0f, 20f)) listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            main.window.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, it, p.x() + dx, p.y(), 0))
        }
        // tapCount is private, so it is read by reflection.
        assertEquals(2, CarriageSymbol::class.java.getDeclaredField("tapCount").apply { isAccessible = true }.get(c))
    }

    /** Size from the measured sprite, hit area bottom-centred and at least the random minimum; timer on frame 0 only. */
    @Test
    fun hitAreaAndTimer() {
        try {
            Seeds.fixed = SEED
            val life = StreetLife(Stage())
            val c = CarriageSymbol(life)
            life.add(c)
            val r = Random(SEED)
            // The symbol's first draw is skipped; the second, times 30 and truncated, divided by
            // 0.35 gives h: a draw of 0.8 gives 24 / 0.35, about 68.57.
            r.nextFloat()
            val h = (r.nextFloat() * 30).toInt() / 0.35f
            // The hit height equals h only if h exceeds the measured 63.75, so the seed must give
            // such a draw.
            assertTrue(h > 63.75f)
            // The size is the measured 85 by 63.75 scaled by 0.35; the hit rectangle is 85 wide,
            // centred on x and ending at the symbol's bottom.
            assertEquals(listOf(85 * 0.35f, 63.75f * 0.35f, -42.5f, -h, 85f, h),
                listOf(c.width, c.height, c.hitRect!!.x, c.hitRect!!.y, c.hitRect!!.width, c.hitRect!!.height))
            // 239 ticks of 500 ms keep it alive; the 240th, at 120 s, disposes it and empties
            // life.symbols.
            repeat(239) { c.tick(500) }
            assertFalse(c.isDisposed)
            c.tick(500)
            assertTrue(c.isDisposed && life.symbols.isEmpty())
        } finally {
            Seeds.fixed = null
        }
    }

    private companion object {
        /**
         * The seed fixes both the symbol's draws and the test's replay of them.
         */
        const val SEED = 5L
    }
}
