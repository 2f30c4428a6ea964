/*
 * A round button that opens the radar screen. It shows a radar icon when the selected location
 * supports radar and a map icon otherwise. It is visible only when the view mode, a feature flag
 * and two remote-config flags allow it. Going on stage posts a main-thread subscription to
 * location and remote-config changes plus an initial refresh. Both update methods work on the main
 * thread and post their results to the button's own thread controller for applying.
 */
package app.landscape.buttons

import common.MainThread
import config.Features
import diagnostics.Analytics
import host.AppHost
import location.Countries
import location.LocationInfoCollection
import rs.core.event.EventListener
import rs.core.event.ValueEvent
import ui.Button
import view.MainView
import yo.core.options.UsageOptions
import yo.lib.mp.model.YoModel

class RadarButton(
    private val view: MainView,
) : Button() {
    /**
     * Both icons are looked up once, at construction, and swapped by applyIcon.
     */
    private val mapIcon = AppHost.getInstance().getIconManager().getIcon("ic_map_white_24dp")

    private val radarIcon = AppHost.getInstance().getIconManager().getIcon("ic_radar_white_24dp")

    /**
     * Written on the main thread by updateRadarVisibility and read by the posted applyVisibility;
     * it starts as false.
     */
    private var radarEnabled: Boolean = false
    private var buttonName: String = "round-button"

    /**
     * A remote-config change refreshes the icon and the visibility, which reads two remote flags.
     */
    private val remoteConfigListener = { onRemoteConfigChange() }

    /**
     * The event value is ignored; a location change only refreshes the icon.
     */
    private val locationListener = object : EventListener<ValueEvent> {
        override fun onEvent(value: ValueEvent) {
            onLocationChanged()
        }
    }

    init {
        this.setInteractive(true)
        this.setFocusable(true)
        this.setDefaultSkin(view.getScreen().createButtonSkin())
        this.setCurrIcon(mapIcon)
    }

    private fun onLocationChanged() {
        updateIcon()
    }

    override fun doAction() {
        // Analytics, the usage mark and navigation all run in a main-thread post.
        MainThread.getThreadController().post {
            openRadarScreen()
        }
    }


    private fun openRadarScreen() {
        Analytics.logEvent(RADAR_BUTTON_ACTION, null)

        UsageOptions.markUsed(RADAR_BUTTON_ID)
        view.getNavigator().openRadar()
    }

    override fun doStageAdded() {
        super.doStageAdded()

        MainThread.getThreadController().post { attachListeners() }
    }

    override fun doStageRemoved() {
        super.doStageRemoved()

        MainThread.getThreadController().post { detachListeners() }
    }

    override fun getStyleName(): String {
        return buttonName
    }

    override fun setStyleName(value: String) {
        buttonName = value
    }

    private fun attachListeners() {
        // An attach post that runs after disposal subscribes to nothing; the apply methods guard
        // the same way.
        if (isDisposed) return
        YoModel.locationManager.onChange.addListener(locationListener)
        YoModel.remoteConfig.onChange.add(remoteConfigListener)
        updateIcon()
        updateRadarVisibility()
    }

    private fun detachListeners() {
        YoModel.locationManager.onChange.removeListener(locationListener)
        YoModel.remoteConfig.onChange.removeListener(remoteConfigListener)
    }

    private fun updateIcon() {
        // Location data is read here, so this must run on the main thread, which checkThread
        // checks.
        MainThread.getThreadController().checkThread()

        val locationManager = YoModel.locationManager
        // checkNotNull throws IllegalStateException when the selected id does not resolve.
        val locationId = checkNotNull(locationManager.resolveId(locationManager.getSelectedId()))
        val info = LocationInfoCollection.get(locationId)
        // Example: a location whose hasRadar is false but whose country code passes
        // Countries.isRadarCountry still gets the radar icon. A location missing from the
        // collection gets the map icon.
        val hasRadar = info != null && (info.hasRadar() || Countries.isRadarCountry(info.getCountryCode()))
        threadController.post {
            applyIcon(hasRadar)
        }

    }

    private fun applyIcon(hasRadar: Boolean) {
        if (isDisposed) return
        this.setCurrIcon(if (hasRadar) radarIcon else mapIcon)
    }


    private fun updateRadarVisibility() {
        MainThread.getThreadController().checkThread()

        val model = YoModel
        // Example: mode 1 with the feature on and both remote flags true shows the button. Mode 2
        // or 3 hides it whatever the flags say.
        val radarEnabled = view.getMode() != 3 && view.getMode() != 2
            && Features.isRadarEnabled()
            && model.remoteConfig.getBoolean("foreca_radar_enabled")
            && model.remoteConfig.getBoolean("show_radar_button")
        // Kept in a field, so the posted applyVisibility reads the latest computed value when it
        // runs.
        this.radarEnabled = radarEnabled

        threadController.post {
            applyVisibility()
        }
    }

    private fun applyVisibility() {
        if (isDisposed) return
        setVisible(radarEnabled)
    }

    private fun onRemoteConfigChange() {
        updateIcon()
        updateRadarVisibility()
    }

    companion object {
        private const val RADAR_BUTTON_ID = "radarButton"
        private const val RADAR_BUTTON_ACTION = "radar_button_action"
    }
}
