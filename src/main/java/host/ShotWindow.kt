package host

import app.location.LocationHolder
import render.RenderSettings
import rs.core.task.Task
import rs.core.thread.ThreadController
import view.MainView

/** What the debug shots need of the app window; ke.AppWindow implements it. */
interface ShotWindow {
    fun getUi(): WindowUi

    fun getModel(): Model

    fun getMainView(): MainView

    fun getRenderSettings(): RenderSettings

    /** The render (GL) thread. */
    fun getThread(): ThreadController

    /** Opens the landscape [id] (an id or a URL); null when there is nothing to load. */
    fun loadLandscape(id: String, force: Boolean): Task?

    /** The window's model: the location and moment it shows. */
    fun interface Model {
        fun getLocationHolder(): LocationHolder
    }
}
