/*
 * Checks the radar button. A tap starts the radar screen for the selected location, and the icon
 * depends on whether the place or its country has radar. The button shows only when the
 * Features.radar switch and both remote-config flags allow it, and an attached button also follows
 * a config change fetched later. Remote config is read from remote_config.json in the app's files
 * directory, so each test that writes it deletes it and fetches again in finally.
 */
package app.landscape.buttons

import config.Features
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ScreenActivity.Companion.LOCATION_ID
import stubs.ScreenActivity.Companion.SCREEN
import yo.app.Launch
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class RadarButtonTest {
    private val main = Launch.main()

    @Test
    fun tapOpensRadarOfSelectedLocation() {
        val intent = main.tap(main.hud<RadarButton>())!!
        // Joining both extras with a space checks the screen and the location id in one assertion;
        // the id is the location selected at launch.
        assertEquals("radar 2643743", intent.getStringExtra(SCREEN) + " " + intent.getStringExtra(LOCATION_ID))
    }

    @Test
    fun iconByLocationOrCountryRadar() {
        val button = main.hud<RadarButton>()
        try {
            // London: GB has radar; Prague: CZ has not; Moscow: RU has not, the place has.
            for ((id, icon) in listOf("2643743" to "radar", "3067696" to "map", "524901" to "radar")) {
                YoModel.locationManager.select(id)
                Launch.idle(50)
                assertEquals("ic_${icon}_white_24dp", button.icon())
            }
        } finally {
            YoModel.locationManager.select("#home")
        }
    }

    @Test
    fun shownOnlyWithFeatureAndBothRemoteFlags() {
        val file = File(main.requireContext().filesDir, "remote_config.json")
        // Builds a fresh button each time and attaches it for one idle so it reads the current
        // switches. It is detached again and returns the visibility it ended with.
        fun shown(): Boolean {
            val button = RadarButton(main.window.getMainView())
            main.window.stage.addChild(button)
            Launch.idle(50)
            main.window.stage.removeChild(button)
            return button.isVisible
        }
        try {
            for (flag in listOf("foreca_radar_enabled", "show_radar_button")) {
                // Each pass writes both flags with one of them set to false, and the button must
                // be hidden either way.
                file.writeText("""{"foreca_radar_enabled": true, "show_radar_button": true, "$flag": false}""")
                YoModel.remoteConfig.fetch()
                assertEquals(false, shown())
            }
            // With the file gone the button shows, which leaves Features.radar as the only gate
            // checked next.
            file.delete()
            YoModel.remoteConfig.fetch()
            assertEquals(true, shown())
            Features.radar = false
            assertEquals(false, shown())
        } finally {
            Features.radar = true
            file.delete()
            YoModel.remoteConfig.fetch()
        }
    }

    @Test
    fun attachedButtonFollowsRemoteConfigChange() {
        val file = File(main.requireContext().filesDir, "remote_config.json")
        val button = main.hud<RadarButton>()
        try {
            assertEquals(true, button.isVisible)
            file.writeText("""{"foreca_radar_enabled": true, "show_radar_button": false}""")
            YoModel.remoteConfig.fetch()
            Launch.idle(50)
            assertEquals(false, button.isVisible)
        } finally {
            file.delete()
            YoModel.remoteConfig.fetch()
        }
    }
}
