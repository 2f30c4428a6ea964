/*
 * Checks that the landscape panel's blocker is off before a landscape load, active at some point
 * during it, and off again once loading ends.
 */
package app.landscape.buttons

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.app.Launch

@RunWith(RobolectricTestRunner::class)
class LandscapePanelTest {
    @Test
    fun blocksWhileLandscapeLoads() {
        val main = Launch.main()
        val blocker = main.hud<LandscapePanel>().blocker
        val before = blocker.isActive()
        main.window.openLandscape("town", false)
        var blocked = false
        // Runs one looper task at a time and records whether the blocker was ever active between
        // steps; a longer idle could run past a blocker that is on only briefly.
        while (main.window.loader.isLoading()) {
            shadowOf(Looper.getMainLooper()).runOneTask()
            blocked = blocked || blocker.isActive()
        }
        Launch.idle(50)
        assertEquals(listOf(false, true, false), listOf(before, blocked, blocker.isActive()))
    }
}
