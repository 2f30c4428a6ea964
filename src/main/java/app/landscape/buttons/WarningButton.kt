/*
 * A round button that signals weather alerts for the view's current location and opens them on
 * click. The alert event's icon is shown on it. A small circle badge appears for severities above
 * "minor", and severe alerts add a red colour or, for "extreme", a red background. Severity is
 * taken from the location's alert report and applied on the button's thread controller. A refresh
 * is triggered by changes in current weather, the alert report or alert settings. updateVisibility
 * combines several checks, then restyles the icon, the skin and the two circles, which doLayout
 * places at the top-right corner.
 */
package app.landscape.buttons

import alert.AlertService
import alert.AlertSeverity
import debug.DebugFlags
import common.MainThread
import config.Features
import diagnostics.Analytics
import diagnostics.ErrorLog
import host.AppHost
import locale.LocaleSettings
import location.Location
import rs.core.event.Event
import rs.core.event.EventListener
import rs.core.p
import rs.lib.mp.pixi.Circle
import ui.AlphaSkin
import ui.Button
import view.MainView
import warning.AlertReport
import weather.LocationWeather
import yo.lib.mp.model.YoModel

class WarningButton(
    private val view: MainView
) : Button() {

    /**
     * Badge circle with a radius of 4 scaled by dpi. updateVisibility shows it only for alerts
     * above "minor".
     */
    private val backgroundShape = Circle()

    /**
     * Second circle with a radius of 5 scaled by dpi, added as a child before the badge. It is
     * shown only for severe alerts that are not "extreme".
     */
    private val alertOverlay = Circle()

    /**
     * Last applied severity; it starts as "unknown" and changes only in applySeverity.
     */
    private var severity = "unknown"

    /**
     * When true, the button is hidden while severity is "unknown". setHideUnknown does not
     * refresh, so the change shows at the next updateVisibility.
     */
    private var hideUnknown = false

    private var transparentBackground: Boolean = false

    private val weatherListener = this::onCurrentWeatherChange

    private val optionsListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            threadController.post {
                if (isDisposed) return@post
            }
        }
    }

    private val alertListener = this::onAlertChange

    /**
     * Public so an owner can replace the click behaviour; by default it opens the alert screens.
     */
    @JvmField
    var clickHandler: () -> Unit = { onWarningClicked() }

    private val settingsListener = this::onAlertSettingsChange

    /**
     * External switch that is combined with AND into the visibility result.
     */
    private var visibleEnabled = true

    private var buttonName: String = "round-button"

    init {
        backgroundShape.setColor(0xffffff)
        backgroundShape.setAlpha(0.5f)
        alertOverlay.setColor(0xffffff)
        alertOverlay.setAlpha(0.8f)

        // Example: a dpiScale of 2 gives the overlay a radius of 10 and the badge a radius of 8.
        val dpiScale = view.getStage().getUiManager().getDpiScale()
        this.setName("warningButton")
        this.setInteractive(true)
        this.setFocusable(true)
        this.setIconCentered(true)
        setCurrIcon(AppHost.getInstance().getIconManager().getIcon("info_outline"))
        setDefaultSkin(view.getScreen().createButtonSkin())
        alertOverlay.setRadius(5 * dpiScale)
        addChild(alertOverlay)
        backgroundShape.setRadius(4 * dpiScale)
        addChild(backgroundShape)
    }

    override fun doAction() {
        Analytics.logEvent(LANDSCAPE_BUTTON_ACTION, null)

        clickHandler.invoke()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        p("AlertButton.doStageAdded()")
        // The LocationWeather is captured now and handed to the posted attach. The weather
        // listener below is added synchronously, unlike the posted ones.
        val weather = getLocationModel().weather
        MainThread.getThreadController().post {
            attachListeners(weather)
        }
        getWeatherSource().onChange.add(this.weatherListener)
        updateVisibility()
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        p("AlertButton.doStageRemoved()")
        val weather = getLocationModel().weather
        MainThread.getThreadController().post {
            detachListeners(weather)
        }
        getWeatherSource().onChange.remove(this.weatherListener)
    }

    fun getLocationModel(): Location = view.getModel().getLocation()

    fun getCurrentAlert(): AlertReport? = getLocationModel().weather.getAlertReport()

    private fun onWarningClicked() {
        // The id is captured at click time, so the posted action uses the location that was
        // current at the click.
        val abstractId = getLocationModel().getAbstractId()
        MainThread.getThreadController().post {
            applyAlertAction(abstractId)
        }
    }

    private fun applyAlertAction(abstractId: String) {
        // A report that disappeared between the click and the posted action opens nothing.
        val alert = getCurrentAlert() ?: return

        p("action")

        Analytics.logEvent(ALERT_BUTTON_ACTION, null)

        // Example: one item outside debug opens that alert directly. Two items, or a debug build,
        // open the list.
        if (alert.getItems().size == 1 && !DebugFlags.isDebug) {
            val item = alert.getItems()[0]
            view.getNavigator().openAlert(abstractId, item.getId())
        } else {
            view.getNavigator().openAlerts(abstractId)
        }
    }

    private fun attachListeners(weather: LocationWeather) {
        if (isDisposed) return

        YoModel.options.onChange.addListener(optionsListener)
        p("onAlertInfoChange added")
        AlertService.getSettings().onChange.add(this.settingsListener)
        weather.getOnAlertChange().add(this.alertListener)
        // Initial severity sync after subscribing.
        updateSeverity()
    }

    private fun detachListeners(weather: LocationWeather) {
        YoModel.options.onChange.removeListener(optionsListener)
        AlertService.getSettings().onChange.removeListener(settingsListener)
        weather.getOnAlertChange().remove(alertListener)
    }

    private fun getWeatherSource() = getLocationModel().weather.current

    private fun updateSeverity() {
        val alertReport = getLocationModel().weather.getAlertReport()
        // A missing report or a null severity both count as "unknown".
        val currAlertSeverity = alertReport?.getSeverity() ?: "unknown"

        threadController.post { applySeverity(currAlertSeverity) }
    }

    fun isAboveMinorAlert(): Boolean {
        // Strictly above "minor" by AlertSeverity.compare; "minor" itself gives false.
        return AlertSeverity.compare(severity, MID_SEVERITY) > 0
    }

    private fun applySeverity(currAlertSeverity: String) {
        if (isDisposed) return
        // An unchanged severity skips the restyle.
        if (severity == currAlertSeverity) return

        severity = currAlertSeverity
        updateVisibility()
    }

    private fun onCurrentWeatherChange(e: Event) {
        p("WarningButton.onCurrentWeatherChange()")
        // The severity refresh is posted to the main thread, while visibility updates at once with
        // the severity already stored.
        MainThread.getThreadController().post {
            refreshSeverity()
        }
        updateVisibility()
    }

    private fun refreshSeverity() {
        updateSeverity()
    }

    private fun onAlertSettingsChange() {
        updateSeverity()
    }

    private fun onAlertChange(result: AlertReport) {
        updateSeverity()
    }

    private fun updateVisibility() {
        val model = getLocationModel().getInfo()
        val currAlert = getCurrentAlert()

        // True when the provider id equals LOCAL_NEWS_SOURCE_ID and either the location is outside
        // Russia with a non-ru language, or the language is uk. A null provider or id gives false.
        // Example: that provider, a location outside Russia and language "en" hide the button. A
        // Russian location with "ru" keeps it.
        var localNewsAlert = currAlert?.getProvider()?.getId().equals(LOCAL_NEWS_SOURCE_ID)
                && (!model.isRussia() && !LocaleSettings.getLanguage().equals(LANG_RU) || LocaleSettings.getLanguage().equals(LANG_UK))
        isVisible = Features.isAlertsEnabled() && currAlert != null && !localNewsAlert
        if (hideUnknown) {
            isVisible = isVisible && severity != UNKNOWN_SEVERITY
        }
        isVisible = isVisible && visibleEnabled

        // Restyling happens only for a visible button with at least one item. Otherwise the icon
        // and skin keep their last state.
        if (isVisible && currAlert != null && currAlert.getItems().isNotEmpty()) {
            val alertEvent = currAlert.getEvent()
            var icon = alertEvent?.let { AppHost.getInstance().getIconManager().findIcon(it.getIconId()) }
            // A missing icon is reported to ErrorLog with the icon id and item count, then
            // info_outline is used instead.
            if (icon == null) {
                ErrorLog.setString("iconId", alertEvent?.getIconId())
                ErrorLog.setInt("alertReport.size", currAlert.getItems().size)
                ErrorLog.report(IllegalStateException("icon missing"))
                icon = AppHost.getInstance().getIconManager().getIcon("info_outline")
            }
            setCurrIcon(icon)

            // The skin must be an AlphaSkin; otherwise the cast throws.
            var skin = getSkin() as AlphaSkin
            if (alertEvent != null) {
                // Badge and overlay go back to their default look before any severity overrides
                // below.
                val shape = backgroundShape
                shape.setVisible(isAboveMinorAlert())
                shape.setAlpha(0.5f)
                shape.setColor(0xffffff)
                alertOverlay.setVisible(false)

                skin.setColorProperty("backgroundColor")
                // setTransparentBackground only stores the flag; it takes effect here on the next
                // visibility update.
                if(transparentBackground){
                    skin.setAlphaProperty(null)
                    skin.setBackgroundAlpha(0f)
                }
                else{
                    skin.setAlphaProperty("backgroundAlpha")
                }
                // Example: a severe severity other than "extreme" turns the badge red and shows
                // the overlay. "extreme" hides the badge and sets a red skin background with a NaN
                // background alpha.
                if (severity != "unknown" && AlertSeverity.isSevere(severity)) {
                    if (severity == "extreme") {
                        backgroundShape.setVisible(false)
                        skin.setColorProperty(null)
                        skin.setAlphaProperty("backgroundAlpha")
                        skin.setBackgroundColor(0xaf1900)
                        skin.setBackgroundAlpha(Float.NaN)
                    } else {
                        backgroundShape.setColor(0xaf1900)
                        alertOverlay.setVisible(true)
                    }
                }
            }
        }
    }

    override fun doLayout() {
        super.doLayout()
        val lozenge = backgroundShape
        if (lozenge.isVisible) {
            // The badge is centred at (width minus radius, radius). Example: width 48 and radius 8
            // give (40, 8); the overlay shares that centre.
            lozenge.setX(getWidth() - lozenge.getRadius())
            lozenge.setY(lozenge.getRadius())

            val overlay = alertOverlay
            if (overlay.isVisible) {
                overlay.setX(lozenge.getX())
                overlay.setY(lozenge.getY())
            }
        }
    }

    override fun getStyleName() = buttonName
    override fun setStyleName(value: String) {
        buttonName = value
    }

    fun setTransparentBackground(value: Boolean) {
        transparentBackground = value
    }

    fun setVisibleEnabled(value: Boolean) {
        // Unchanged values are skipped; a real change refreshes visibility at once.
        if(visibleEnabled == value) return
        visibleEnabled = value
        updateVisibility()
    }

    fun setHideUnknown(value: Boolean){
        hideUnknown = value
    }

    companion object {
        const val LOCAL_NEWS_SOURCE_ID = "gidromet"
        const val LANG_RU = "ru"
        const val LANG_UK = "uk"
        const val MID_SEVERITY = "minor"
        const val UNKNOWN_SEVERITY = "unknown"
        private const val ALERT_BUTTON_ACTION = "alert_button_action"
        private const val LANDSCAPE_BUTTON_ACTION = "landscape_button_action"
    }
}
