/*
 * Checks the landscape actions button through the window's HUD. A tap flips three things together:
 * the button's selection, the actions panel's visibility and the stored UiOptions flag. The
 * button's own visibility follows that option, the landscape that is open and the forecast panel's
 * state. Both tests set the flag back to false in finally, so later tests start with actions
 * hidden.
 */
package app.landscape.buttons

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.app.Launch
import yo.lib.mp.model.options.UiOptions

@RunWith(RobolectricTestRunner::class)
class LandscapeActionsButtonTest {
    private val main = Launch.main()
    private val button = main.hud<LandscapeActionsButton>()

    @Test
    fun tapShowsOrHidesActionsAndKeepsChoice() {
        try {
            // The first tap must show and the second must hide, so this loop relies on the flag
            // being false when the test starts.
            for (shown in listOf(true, false)) {
                main.tap(button)
                val panel = main.window.screen.getActionsPanel()
                assertEquals(listOf(shown, shown, shown), listOf(button.isSelected(), panel.isVisible, UiOptions.areLandscapeActionsVisible))
            }
        } finally {
            UiOptions.areLandscapeActionsVisible = false
        }
    }

    @Test
    fun followsOptionAndLandscape() {
        try {
            UiOptions.areLandscapeActionsVisible = true
            Launch.idle(50)
            assertEquals(true, button.isSelected())
            // The town has no actions; an expanded forecast panel (panel mode 1) hides it too.
            for ((id, shown) in listOf("town" to false, "village" to true)) {
                main.window.openLandscape(id, false)
                Launch.idle(300)
                assertEquals(shown, button.isVisible)
            }
            main.window.screen.getUiContext().getForecastPanel().setExpanded(true)
            // Village showed the button above, so a hidden button here can only come from the
            // forecast panel expanded just before.
            main.window.openLandscape("village2", false)
            Launch.idle(300)
            assertEquals(false, button.isVisible)
        } finally {
            UiOptions.areLandscapeActionsVisible = false
        }
    }
}
