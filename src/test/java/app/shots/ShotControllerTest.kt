/*
 * Tests the debug shot controller. Shots menu entries set location, landscape, time, weather and
 * shot render mode in one pick. A shots process saves one image per store locale under store_shots
 * and then returns the app's language. Play/Pause toggles play, "Reset landscape context" undoes a
 * shot, and unknown ids only show a toast. The After step resets debug time, the New Year flag,
 * every location name and the locale, because shots change all of them.
 */
package app.shots

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import app.controller.MainFragment
import app.location.LocationInfoRegistry
import debug.DebugFlags
import java.io.File
import java.util.Locale
import json.JsonParser
import locale.LocaleSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import platform.AppContext
import rs.core.file.StoragePaths
import time.TimeUtils
import yo.app.Launch
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class ShotControllerTest {
    /**
     * The default locale is captured when the test class is built, before a test changes it, so
     * restore can put it back.
     */
    private val locale = Locale.getDefault()

    @After
    fun restore() {
        TimeUtils.setDebugTime(0)
        DebugFlags.newYear = false
        LocationInfoRegistry.all().forEach { it.resetName() }
        Locale.setDefault(locale)
        LocaleSettings.setLocaleId("en")
    }

    /**
     * Clicks the shots button, idles once and returns the newest alert dialog, which is the menu
     * just opened.
     */
    private fun MainFragment.menu(): ShadowAlertDialog {
        requireView().findViewById<View>(R.id.button_shots).performClick()
        Launch.idle(0)
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog())
    }

    /**
     * Picks an item by its title, then idles long enough for the shot to be applied.
     */
    private fun ShadowAlertDialog.pick(title: String) {
        clickOnItem(items.indexOf(title))
        Launch.idle(200)
    }

    /** The texts the landscape view draws: the overlay's place name. */
    private fun MainFragment.texts() = mutableListOf<String>().also { texts ->
        window.getView().draw(object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts += text }
        })
    }

    /**
     * Loads a weather asset from the app's assets and drops its "time" field, so comparisons
     * ignore it.
     */
    private fun weather(name: String) = JsonParser.parse(AppContext.context().assets.open("weather/$name.js"))!!.minus("time")

    @Test
    fun shotMenuFromTheStart() {
        // a summer day: the place's zone is then UTC+1
        TimeUtils.setDebugTime(TimeUtils.date(2015, 6, 1, 12, 0, 0))
        val main = Launch.main()
        val window = main.window
        val h = window.modelHolder
        // Play state of the landscape stage: opening the menu pauses it and picking a shot resumes
        // it.
        val play = window.getMainView().getLandscapeHost().getStage().getPlayState()
        assertEquals(listOf("London"), main.texts())
        val menu = main.menu()
        assertEquals(18, menu.items.size)
        assertFalse(play.isPlay())

        menu.pick("Classic, Summer, night")
        assertTrue(play.isPlay())
        assertEquals("2640729", h.location.getLocationId())
        assertEquals(1f, h.moment.getTimeZone())
        // 06:20 local, and the moment pinned at 20:00 local
        assertEquals(TimeUtils.date(2015, 6, 10, 5, 20, 0).toDouble(), TimeUtils.currentTimeMs().toDouble(), 5000.0)
        assertEquals(TimeUtils.date(2015, 6, 10, 19, 0, 0), h.moment.clock.time)
        val loaded = h.location.weather
        assertEquals(weather("currentSummerDay"), loaded.current.getJson()!!.minus("time"))
        // Both forecasts also drop "start" before comparing.
        assertEquals(weather("forecastSummer").minus("start"), loaded.forecast.getJson()!!.minus("start"))
        assertTrue(window.getRenderSettings().isShotMode())

        main.menu().pick("Airport, Summer, night")
        val landscape = window.getMainView().getLandscapeHost().landscape
        assertEquals("New York", h.location.getMainInfo()!!.getName())
        assertEquals(listOf("New York"), main.texts())
        assertEquals("airport", landscape.getInfo().id)
        assertEquals("airport", landscape.getViewName())
        val stage = window.stage
        val anchor = landscape.getView().getTextOverlay().anchor!!
        // The overlay anchor is at 58% of the stage width and 200 UI-scaled pixels above the
        // bottom. For example, a 1000×800 stage at scale 1 gives (580, 600).
        assertEquals(stage.pixelWidth() * 0.58f to stage.pixelHeight() - 200 * landscape.getView().getUiScale(), anchor.x() to anchor.y())
        // Unlike the classic shot, the airport shot leaves shot mode off.
        assertFalse(window.getRenderSettings().isShotMode())
    }

    /**
     * A tablet, New Year: one file per store locale, in turn; a request while saving is dropped; a
     * process before any shot only says so; the app's language comes back after each process.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    fun shotsProcess() {
        DebugFlags.newYear = true
        val main = Launch.main()
        // Every saved shot goes under store_shots/<locale>/ below the storage root.
        val root = File(StoragePaths.getRoot(), "store_shots")
        val seen = ArrayList<String>()
        // Each locale load records the locale id followed by whether the English and Russian files
        // exist at that moment. For example, "rutruefalse" means Russian loaded once the English
        // file was already written.
        val listener: (String) -> Unit = { seen.add(it + File(root, "en/t2_ny.png").exists() + File(root, "ru/t2_ny.png").exists()) }
        val shots = ShotController(main.window)
        shots.startShotsProcess()
        Launch.idle(100)
        assertEquals("Shot not found, id=", ShadowToast.getTextOfLatestToast())
        shots.prepareShot("2")
        Launch.idle(200)
        LocaleSettings.onLocaleLoaded.add(listener)
        try {
            shots.startShotsProcess()
            shots.startShotsProcess()
            // 500 ms lets the whole cycle through both locales finish.
            Launch.idle(500)
            assertEquals("take skipped because screenshot is being taken", ShadowToast.getTextOfLatestToast())
            // the Russian strings load after the English shot is saved, and the cycle stops after it
            assertEquals(listOf("enfalsefalse", "rutruefalse", "entruetrue"), seen)
            assertTrue(File(root, "ru/t2_ny.png").exists())
            // A second prepared shot adds its own file beside the first; files are named from the
            // shot id, t2_ny for "2" and t_airport_ny for "airport".
            shots.prepareShot("airport")
            Launch.idle(200)
            shots.startShotsProcess()
            Launch.idle(500)
            assertEquals(listOf("en", "ru"), root.list()!!.sorted())
            assertEquals(listOf("t2_ny.png", "t_airport_ny.png"), File(root, "ru").list()!!.sorted())
            // After the cycle the place name keeps its Russian form while the default locale and
            // translations are back to English.
            assertEquals("Нью-Йорк", main.window.modelHolder.location.getMainInfo()!!.getName())
            assertEquals("en" to "Update", Locale.getDefault().language to LocaleSettings.translate("Update"))
        } finally {
            // The listener is removed so locale loads in later tests add nothing to this list.
            LocaleSettings.onLocaleLoaded.remove(listener)
        }
    }

    @Test
    fun resetPlayPauseAndUnknownShot() {
        val main = Launch.main()
        val window = main.window
        val h = window.modelHolder
        val play = window.getMainView().getLandscapeHost().getStage().getPlayState()
        main.menu().pick("Play/Pause")
        assertFalse(play.isPlay())
        main.menu().pick("Play/Pause")
        assertTrue(play.isPlay())

        main.menu().pick("Classic, Summer, night")
        // Reset turns off shot mode, puts debug time back within a second of real time, resyncs
        // the moment clock and drops the shot's weather.
        main.menu().pick("Reset landscape context")
        assertFalse(window.getRenderSettings().isShotMode())
        assertEquals(System.currentTimeMillis().toDouble(), TimeUtils.currentTimeMs().toDouble(), 1000.0)
        assertEquals(TimeUtils.currentTimeMs().toDouble(), h.moment.clock.time.toDouble(), 1000.0)
        assertNotEquals(weather("currentSummerDay"), h.location.weather.current.getJson()!!.minus("time"))

        main.menu().pick("Airport, Summer, night")
        main.menu().pick("Reset landscape context")
        assertNull(window.getMainView().getLandscapeHost().landscape.getView().getTextOverlay().anchor)

        // A new controller on the same window is enough for showShotById; the toast carries the
        // unknown id.
        ShotController(window).showShotById("nope")
        assertEquals("Shot not found, id=nope", ShadowToast.getTextOfLatestToast())
    }
}
