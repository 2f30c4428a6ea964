/*
 * Checks the warning button against alerts fed in as current-weather JSON. It covers visibility,
 * an icon named alert_<event> that falls back to info_outline, and the dot and skin colours by
 * severity. It also covers what a tap opens, and that gidromet alerts count only with a Russian
 * locale or location. The alerts helper replaces the weather JSON and idles, so the button has
 * updated before each check.
 */
package app.landscape.buttons

import debug.DebugFlags
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import locale.LocaleSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import rs.lib.mp.pixi.Circle
import stubs.ScreenActivity.Companion.ALERT_ID
import stubs.ScreenActivity.Companion.SCREEN
import yo.app.Launch
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class WarningButtonTest {
    private val main = Launch.main()
    private val button = main.hud<WarningButton>()
    /**
     * The last Circle child is the severity dot; its colour is read by drawing its placeholder
     * into a fresh Paint.
     */
    private val dot = button.children.filterIsInstance<Circle>().last()

    /** The current weather with the alerts "id:severity:event". */
    private fun alerts(vararg items: String, provider: String = "meteoalarm") {
        // Each "id:severity:event" item becomes one alert object; for example "a1:severe:wind"
        // gives {"id":"a1","severity":"severe","event":"wind"}.
        val list = items.joinToString(",") { val (id, s, e) = it.split(":"); """{"id":"$id","severity":"$s","event":"$e"}""" }
        // With no items the weather becomes an empty object with no alerts key at all, which hides
        // the button.
        val json = if (items.isEmpty()) "{}" else """{"alerts":{"provider":"$provider","items":[$list]}}"""
        main.window.modelHolder.location.locationLoader.weather.current.setJson(Json.parseToJsonElement(json).jsonObject)
        Launch.idle(50)
    }

    /**
     * Keeps only the RGB of the paint the skin drew with, so 0 means the paint stayed at Paint's
     * default black.
     */
    private fun skinColor() = color { c, p -> button.getSkin()!!.draw(button, c, p) }

    @Test
    fun severeAlertShowsAndTapOpensAlerts() {
        alerts("a1:severe:wind")
        assertTrue(button.isVisible)
        assertEquals("alert_wind", button.icon())
        assertTrue(dot.isVisible)
        assertEquals(0xaf1900, color(dot::drawPlaceholder))
        // The dot sits at the button's right edge, with its centre one radius in from the width.
        assertEquals(button.getWidth() - dot.getRadius(), dot.x)
        assertEquals("alerts", main.tap(button)!!.getStringExtra(SCREEN))
    }

    @Test
    fun severityLook() {
        alerts("a2:moderate:rain")
        assertTrue(dot.isVisible && color(dot::drawPlaceholder) == 0xffffff)
        assertEquals(0, skinColor())
        alerts("a3:extreme:flood", "a2:moderate:rain")
        assertEquals("alert_flood", button.icon())
        assertFalse(dot.isVisible)
        assertEquals(0xaf1900, skinColor())
        alerts("a4:minor:nothing")
        assertEquals("info_outline", button.icon())
        // An event with no matching icon logs the missing alert_nothing name under the ErrorLog
        // tag, and the button falls back to info_outline.
        assertTrue(ShadowLog.getLogsForTag("ErrorLog").last().msg.contains("alert_nothing"))
        assertFalse(dot.isVisible)
        assertEquals(0, skinColor())
        alerts()
        assertFalse(button.isVisible)
    }

    @Test
    fun tapOpensTheOneAlertOrTheList() {
        // Debug is switched off for these taps and restored in finally.
        DebugFlags.isDebug = false
        try {
            alerts("a1:severe:wind")
            assertEquals("a1", main.tap(button)!!.getStringExtra(ALERT_ID))
            alerts("a1:severe:wind", "a2:minor:rain")
            assertEquals("alerts", main.tap(button)!!.getStringExtra(SCREEN))
        } finally {
            DebugFlags.isDebug = true
        }
    }

    @Test
    fun alertGoneBeforeTheClickIsHandledOpensNothing() {
        alerts("a1:severe:wind")
        // Calls clickHandler directly, then clears the alerts before idling. Nothing starting
        // afterwards shows that the handling waits and finds no alert left.
        button.clickHandler()
        main.window.modelHolder.location.locationLoader.weather.current.setJson(Json.parseToJsonElement("{}").jsonObject)
        Launch.idle(50)
        assertNull(shadowOf(main.requireActivity()).nextStartedActivity)
    }

    @Test
    fun gidrometAlertsOnlyForRussiaOrRussian() {
        val language = LocaleSettings.getLanguage()
        try {
            alerts("g1:severe:wind", provider = "gidromet")
            assertFalse(button.isVisible)
            LocaleSettings.setLocaleId("ru")
            alerts("g2:severe:wind", provider = "gidromet")
            assertTrue(button.isVisible)
            YoModel.locationManager.select("524901")
            LocaleSettings.setLocaleId("uk")
            alerts("g3:severe:wind", provider = "gidromet")
            assertFalse(button.isVisible)
        } finally {
            // Locale and selected location are restored, so later tests see the earlier language
            // and the home location.
            LocaleSettings.setLocaleId(language)
            YoModel.locationManager.select("#home")
        }
    }
}
