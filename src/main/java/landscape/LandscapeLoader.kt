package landscape

import app.farm.VillageLandscape
import app.village.TownLandscape
import ke.AppWindow
import rs.core.event.Signal
import rs.core.task.Task
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManager

/**
 * Opens landscapes by id: a load makes the landscape the id names (the village, the town, or a
 * plain one with its info and no actors), shows it in the window and finishes once it has loaded.
 * A new load cancels the one under way. Interaction is off while a load runs.
 */
class LandscapeLoader(private val window: AppWindow) {
    /** Fires with the landscape when a load has finished. */
    @JvmField
    val onLoaded = Signal<Any?>()
    private var pending: Task? = null
    private var shownId: String? = null

    fun isLoading(): Boolean = pending != null

    /**
     * Starts loading [id]; the task finishes when the landscape has loaded. Null when that
     * landscape is already shown or loading, unless [force] asks for a fresh one.
     */
    fun load(id: String, force: Boolean): Task? {
        val info = YoModel.landscapeManager.getInfo(id)
        if (!force && info.id == shownId) return null
        shownId = info.id
        pending?.cancel()
        val task = LoadTask(info)
        pending = task
        window.getMainView().getAppController().setInteractionEnabled(false)
        task.start()
        return task
    }

    private fun create(info: LandscapeInfo): Landscape = when (info.id) {
        LandscapeManager.VILLAGE, LandscapeManager.VILLAGE2 -> VillageLandscape(info)
        LandscapeManager.TOWN -> TownLandscape(info)
        else -> Landscape(info)
    }

    private inner class LoadTask(private val info: LandscapeInfo) : Task() {
        override fun doStart() {
            window.renderThread().post {
                if (isCancelled || window.stage.isDisposed) return@post
                val landscape = create(info)
                window.screen.getLandscapeViewport().show(landscape)
                if (landscape.isLoading()) landscape.onLoaded.once { finishLoad(landscape) } else finishLoad(landscape)
            }
        }

        private fun finishLoad(landscape: Landscape) {
            if (isFinished) return
            pending = null
            val controller = window.getMainView().getAppController()
            controller.setInteractionEnabled(true)
            controller.onStateChange.dispatch()
            done()
            onLoaded.dispatch(landscape)
        }
    }
}
