/*
 * Tests the promo that the main screen's promo button starts: it switches location, landscape,
 * season and weather, then runs the clock from early morning to just past 13:00 while zooming the
 * landscape root and fading the scene layer. The tests idle the main Looper and read clock hour,
 * root scale and scene layer alpha at set times. restore, run after each test, clears
 * Scene.frames, the debug time and location name overrides.
 */
package ie

import android.view.View
import app.controller.MainFragment
import app.location.LocationInfoRegistry
import i5.Interpolation
import i5.Platform
import json.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import platform.AppContext
import s7.Scene
import time.TimeUtils
import yo.app.Launch
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class WeatherSceneControllerTest {
    @After
    fun restore() {
        Scene.frames.removeAll()
        TimeUtils.setDebugTime(0)
        LocationInfoRegistry.all().forEach { it.resetName() }
    }

    private fun MainFragment.promo() = requireView().findViewById<View>(R.id.button_promo).performClick()

    private fun MainFragment.zoom() = window.screen.getLandscapeViewport().landscape.root.scale

    private fun MainFragment.sceneAlpha() = window.screen.sceneModel.sceneLayer.alpha

    /**
     * Reads a weather asset as JSON without time and start; the live JSON is compared with its own
     * time or start removed, so only the weather itself is compared.
     */
    private fun weather(name: String) = JsonParser.parse(AppContext.context().assets.open("weather/$name.js"))!!.minus(listOf("time", "start"))

    @Test
    fun promoFromTheStart() {
        val main = Launch.main()
        val moment = main.window.modelHolder.moment
        main.promo()
        Launch.idle(300)
        val location = main.window.modelHolder.location
        assertEquals("Суздаль", location.getMainInfo()!!.getName())
        assertEquals("village2", main.window.screen.getLandscapeViewport().landscape.getInfo().id)
        assertEquals("summer", moment.seasonModel.getSeasonId())
        assertEquals(weather("currentVillagePromo"), location.locationLoader.weather.current.getJson()!!.minus("time"))
        assertEquals(weather("forecastVillagePromo"), location.locationLoader.weather.forecast.getJson()!!.minus("start"))
        // 06:40, within the minute
        val start = moment.clock.hour()
        // 6.675 h is 06:40:30, and the 0.01 h tolerance is 36 s.
        assertEquals(6.675f, start, 0.01f)
        assertEquals(1.4f, main.zoom())
        Launch.idle(1500)
        // For the first 1.5 s the clock and the zoom hold still.
        assertEquals(start, moment.clock.hour())
        assertEquals(1.4f, main.zoom())
        Launch.idle(2500)
        // 4.3 s after the click the clock is near 13:01 (13.02 h), the zoom is 1.8 and the scene
        // layer is fully faded.
        assertEquals(13.02f, moment.clock.hour(), 0.02f)
        assertEquals(1.8f, main.zoom())
        assertEquals(0f, main.sceneAlpha())
        // Two seconds after the target hour the scene completes and gets no more frames.
        Launch.idle(2500)
        // The log is cleared only after the scene has had time to complete, so any state= line in
        // the last 500 ms means it still gets frames.
        ShadowLog.clear()
        Launch.idle(500)
        assertTrue(ShadowLog.getLogsForTag("log").none { it.msg.startsWith("state=") })
    }

    @Test
    fun clockRateAndRestartByTick() {
        val main = Launch.main()
        val clock = main.window.modelHolder.moment.clock
        main.promo()
        Launch.idle(4500)
        // A second click mid-run restarts: 300 ms later the clock is back before 07:00, the zoom
        // is 1.4 and the scene layer opaque again.
        main.promo()
        Launch.idle(300)
        assertTrue(clock.hour() < 7f)
        assertEquals(1.4f, main.zoom())
        assertEquals(1f, main.sceneAlpha())

        // per frame: the hour before it, and the clock minutes per second that it ran at
        val frames = ArrayList<LongArray>()
        // Each change records clock time and wall time in ms, so consecutive pairs give the rate.
        main.window.modelHolder.moment.onChange.add { frames.add(longArrayOf(clock.time, Platform.nowMs())) }
        Launch.idle(6000)
        for (i in 1 until frames.size) {
            val hour = (frames[i - 1][0] - clock.originTime()) / 3600000f
            // Clock ms / 60 000 is clock minutes and wall ms / 1000 is seconds, hence / 60 / wall
            // ms: a clock gap of 201 600 ms over 16 wall ms gives 210 clock minutes per second.
            val rate = (frames[i][0] - frames[i - 1][0]) / 60f / (frames[i][1] - frames[i - 1][1])
            // The rate rises from 120 at 6.5 h to 300 at 10 h, and falls from 300 at 11 h to 120
            // at 13 h, each with 0.5 tolerance.
            val expected = if (hour < 11f) Interpolation.map(hour, 6.5f, 10f, 120f, 300f) else Interpolation.map(hour, 11f, 13f, 300f, 120f)
            assertEquals(expected, rate, 0.5f)
        }
        // More than 50 frames ensures the rate loop actually checked something.
        assertTrue(frames.size > 50)
        assertEquals(13.02f, clock.hour(), 0.02f)
    }
}
