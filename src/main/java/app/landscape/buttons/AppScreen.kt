package app.landscape.buttons

import geom.Vector2
import kc.LandscapeController
import ke.AppWindow
import landscape.LandscapeViewport
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import ui.AlphaSkin
import ui.Button
import ui.UiContext
import ui.dispatchTap
import view.ForecastPanel
import view.HudPanel
import view.MainView
import wd.TouchTarget
import yo.lib.mp.model.options.UiOptions

/**
 * The landscape screen on the window's stage: the landscape viewport at the bottom, the HUD over
 * it (round buttons in a column at the top right, the actions panel, the forecast panel at the
 * bottom) and the landscape panel on top, whose blocker takes taps while interaction is off.
 */
class AppScreen(private val window: AppWindow) {
    private val viewport = LandscapeViewport(window)
    private val hud = Container()
    private val touchTarget = TouchTarget()
    private val actionsPanel = HudPanel(0x66000000)
    private val forecastPanel = ForecastPanel { layout() }
    private val uiContext = UiContext(window.stage.renderer, forecastPanel)
    private var buttons = emptyList<Button>()
    private var panel: LandscapePanel? = null

    @JvmField
    val sceneModel = SceneModel(LandscapeController(window, uiContext), viewport, viewport.layer, this)

    init {
        window.stage.addChild(viewport.layer)
        window.getRenderSettings().onChange.add { hud.isVisible = !window.getRenderSettings().isShotMode() }
    }

    fun createButtonSkin(): AlphaSkin = AlphaSkin()

    fun getActionsPanel(): DisplayObject = actionsPanel

    fun getLandscapeViewport(): LandscapeViewport = viewport

    /** 1 while the forecast panel is expanded over the landscape, else 0. */
    fun getPanelMode(): Int = if (forecastPanel.isExpanded()) 1 else 0

    fun getUiContext(): UiContext = uiContext

    fun getView(): MainView = window.getMainView()

    fun view(): MainView = getView()

    /** The landscape area above the forecast panel, which takes swipes. */
    fun getTouchTarget(): TouchTarget = touchTarget

    /** Puts the HUD on the stage; the viewport must show a landscape by now. */
    fun attachHud() {
        val view = getView()
        buttons = listOf(RadarButton(view), WarningButton(view), LandscapeActionsButton(view))
        actionsPanel.isVisible = UiOptions.areLandscapeActionsVisible
        hud.addChild(touchTarget)
        buttons.forEach { hud.addChild(it) }
        hud.addChild(actionsPanel)
        hud.addChild(forecastPanel)
        window.stage.addChild(hud)
        window.stage.addChild(LandscapePanel(this).also { panel = it })
        layout()
    }

    /** Places the HUD for the stage's size. */
    fun layout() {
        val stage = window.stage
        val w = stage.pixelWidth().toFloat()
        val h = stage.pixelHeight().toFloat()
        val dp = stage.getUiManager().getDpiScale()
        val size = BUTTON_DP * dp
        buttons.forEachIndexed { i, b ->
            b.setSize(size, size)
            b.x = w - size - MARGIN_DP * dp
            b.y = MARGIN_DP * dp + i * (size + MARGIN_DP * dp)
        }
        forecastPanel.setSize(w, if (forecastPanel.isExpanded()) h / 2 else FORECAST_DP * dp)
        forecastPanel.y = h - forecastPanel.getHeight()
        actionsPanel.setSize(w - 2 * MARGIN_DP * dp, ACTIONS_DP * dp)
        actionsPanel.x = MARGIN_DP * dp
        actionsPanel.y = forecastPanel.y - (ACTIONS_DP + MARGIN_DP) * dp
        touchTarget.width = w
        touchTarget.height = forecastPanel.y
        panel?.setSize(w, h)
    }

    /**
     * A tap at the stage point (x, y): the HUD control under it, else the landscape takes it. While
     * interaction is off (a landscape loading) nothing takes taps.
     */
    fun tap(x: Float, y: Float) {
        if (!getView().getAppController().isInteractionEnabled()) return
        val p = Vector2(x, y)
        if (dispatchTap(window.stage, p)) return
        val landscape = viewport.landscape
        if (landscape.touchRoot.get().input.eventHub().isEnabled()) landscape.onTap(p)
    }

    fun dispose() {
        viewport.dispose()
    }

    private companion object {
        const val BUTTON_DP = 48f
        const val MARGIN_DP = 16f
        const val FORECAST_DP = 96f
        const val ACTIONS_DP = 64f
    }
}
