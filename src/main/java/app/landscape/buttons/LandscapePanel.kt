/*
 * A screen panel whose blocker is active while the app controller reports that interaction is
 * disabled. Once on stage it subscribes, on the main thread, to the controller's interaction and
 * state changes. Each notification rereads isInteractionEnabled and posts the value to the
 * controller's thread controller, where updateFlag switches the blocker only on a real change.
 * Leaving the stage removes both listeners in another main-thread post.
 */
package app.landscape.buttons

import common.MainThread
import panel.ScreenPanel
import view.MainView

class LandscapePanel(
    screen: AppScreen,
) : ScreenPanel(screen.getUiContext().getRenderer()){
    private var view: MainView = screen.getView()
    private var isEnabled = true
    private var panelName: String = "AppLandscapePanel"

    /**
     * The lambdas are kept in fields so that the same instances are passed to add and to
     * removeListener.
     */
    private val interactionListener = { onInteractionChange() }
    private val stateListener = { onStateChange() }

    private fun attachListeners() {
        view.getAppController().onInteractionChange.add(interactionListener)
        view.getAppController().onStateChange.add(stateListener)
        // Applies the current state right after subscribing instead of waiting for the first
        // event.
        refreshState()
    }

    private fun detachListeners() {
        view.getAppController().onInteractionChange.removeListener(interactionListener)
        view.getAppController().onStateChange.removeListener(stateListener)
    }

    private fun refreshState() {
        val enabled = view.getAppController().isInteractionEnabled()
        view.getAppController().getThreadController().post {
            applyState(enabled)
        }
    }

    private fun applyState(enabled: Boolean) {
        updateFlag(enabled)
    }

    override fun doStageAdded() {
        super.doStageAdded()
        MainThread.getThreadController().post {
            attachListeners()
        }
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        MainThread.getThreadController().post {
            detachListeners()
        }
    }

    override fun getStyleName(): String {
        return panelName
    }

    private fun onInteractionChange() {
        refreshState()
    }

    private fun onStateChange() {
        refreshState()
    }

    private fun updateFlag(value: Boolean){
        // Repeated values are skipped. isEnabled starts as true, so a first report of true leaves
        // the blocker untouched. Example: a report of false turns the blocker on, and a later true
        // turns it off.
        if (isEnabled == value) return
        isEnabled = value
        updateLock()
    }

    private fun updateLock(){
        blocker.setActive(!isEnabled)
    }
}
