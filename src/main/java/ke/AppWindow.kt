package ke

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.landscape.buttons.AppScreen
import app.location.LocationHolder
import app.location.PendingDelta
import dc.YoStage
import gl.FrameCapture
import host.ShotWindow
import host.WindowUi
import landscape.LandscapeLoader
import render.RenderSettings
import rs.core.event.DeltaEvent
import rs.core.event.RsEvent
import rs.core.task.Task
import rs.core.thread.Dispatcher
import rs.core.thread.ThreadController
import rs.lib.mp.pixi.Renderer
import runtime.RsContext
import s7.Scene
import view.MainModel
import view.MainView
import yo.lib.mp.model.YoModel

/**
 * The landscape window in [activity]: the stage and the view that shows it, the window's location
 * and moment, the main view with the landscape screen, and the landscape loader. [start] shows the
 * selected location's landscape, then puts the HUD up, and runs the frames; the landscape follows
 * the window's location (its LocationController's deltas) from then on.
 */
class AppWindow(val activity: FragmentActivity) : ShotWindow {
    val stage = YoStage(Renderer())
    val modelHolder = LocationHolder(YoModel.locationManager)
    val dispatcher = Dispatcher(renderThread())
    private val renderSettings = RenderSettings()
    private val ui = WindowUi(this, activity)
    private val mainView = MainView(this)
    val screen = AppScreen(this)
    val loader = LandscapeLoader(this)
    private val sceneView = SceneView(activity, this)
    private val deltaListener: (RsEvent) -> Unit = { if (((it as DeltaEvent).delta as PendingDelta).locationChanged) showSelectedLandscape(false) }
    private var locationId: String? = null

    init {
        stage.getUiManager().setDpiScale(activity.resources.displayMetrics.density)
        stage.ticker.onTick.add { Scene.frames.dispatch(it) }
        stage.ticker.onFrame.add { sceneView.invalidate() }
    }

    fun getView(): View = sceneView

    fun sceneView(): SceneView = sceneView

    /** The render thread (here it posts to the main Looper too). */
    fun renderThread(): ThreadController = checkNotNull(RsContext.threadController())

    fun start() {
        FrameCapture.setStage(stage)
        loader.onLoaded.once { screen.attachHud() }
        showSelectedLandscape(true)
        modelHolder.location.deltaEvents.add(deltaListener)
        stage.ticker.start()
    }

    /** Shows the landscape of the window's location when it changes to another one, or if [force]. */
    private fun showSelectedLandscape(force: Boolean) {
        val manager = YoModel.locationManager
        val id = checkNotNull(manager.resolveId(modelHolder.location.getLocationId() ?: manager.getSelectedId()))
        if (!force && id == locationId) return
        locationId = id
        openLandscape(checkNotNull(YoModel.landscapeManager.findLandscapeIdForLocationId(id)), force)
    }

    /**
     * Opens the landscape [id]; null when it is already shown or loading, unless [force] asks for
     * a fresh one.
     */
    fun openLandscape(id: String, force: Boolean): Task? = loader.load(id, force)

    fun dispose() {
        modelHolder.location.deltaEvents.remove(deltaListener)
        stage.ticker.stop()
        FrameCapture.setStage(null)
        screen.dispose()
        stage.dispose()
        modelHolder.location.dispose()
    }

    override fun getUi(): WindowUi = ui

    override fun getModel(): MainModel = mainView.getModel()

    override fun getMainView(): MainView = mainView

    override fun getRenderSettings(): RenderSettings = renderSettings

    override fun getThread(): ThreadController = renderThread()

    override fun loadLandscape(id: String, force: Boolean): Task? = openLandscape(id, force)
}
