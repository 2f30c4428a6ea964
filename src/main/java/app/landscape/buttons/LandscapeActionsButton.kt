/*
 * A toggleable round button that shows or hides the screen's landscape actions panel and keeps its
 * selected state in step with UiOptions.areLandscapeActionsVisible. A click sets the panel's
 * visibility at once and writes the option later on the main thread. Option changes come back
 * through actionsListener and end in setSelected. While the button is on stage it also follows
 * landscape changes and recomputes whether it is shown. Its listeners are added in doStageAdded
 * and removed in doStageRemoved, with the option listeners handled in posts to the main thread.
 */
package app.landscape.buttons

import common.MainThread
import diagnostics.Analytics
import host.AppHost
import landscape.Landscape
import rs.core.event.Event
import rs.core.event.EventListener
import ui.Button
import view.MainView
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.options.UiOptions

class LandscapeActionsButton(
    private val view: MainView,
) : Button() {
    /**
     * Style name kept locally; getStyleName returns it and setStyleName replaces it.
     */
    private var buttonName: String = "round-button"

    init {
        setInteractive(true)
        setFocusable(true)
        setToggleable(true)
        setDefaultSkin(getModel().createButtonSkin())
        setCurrIcon(AppHost.getInstance().getIconManager().getIcon("smile"))
    }

    override fun getStyleName(): String = buttonName

    override fun setStyleName(value: String) {
        buttonName = value
    }

    /**
     * The event payload is ignored; any options change rereads the flag through onOptionsChange.
     */
    private val actionsListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            onOptionsChange()
        }
    }

    override fun doAction() {
        Analytics.logEvent(LANDSCAPE_ACTIONS_BUTTON_ACTION, null)

        // The panel follows the selected state right away, while the same value is stored in
        // UiOptions only when the posted block runs.
        getModel().getActionsPanel().setVisible(isSelected())

        MainThread.getThreadController().post {
            UiOptions.areLandscapeActionsVisible = isSelected()
        }
    }

    override fun doStageAdded() {
        super.doStageAdded()
        getModel().getLandscapeViewport().onLandscapeChange.add(this::onLandscapeChange)
        // attachOptionsListener first applies the current option value, then subscribes, so the
        // button starts in sync.
        MainThread.getThreadController().post { attachOptionsListener() }
        // Visibility is computed right away rather than waiting for the posted attach.
        updateLandscapeVisibility()
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        getModel().getLandscapeViewport().onLandscapeChange.remove(this::onLandscapeChange)
        MainThread.getThreadController().post { detachOptionsListener() }

    }

    private fun onLandscapeChange(e: Event) {
        updateLandscapeVisibility()
    }

    /**
     * Reads the option on the calling thread, then applies it through the button's own thread
     * controller.
     */
    private fun onOptionsChange() {
        val visible = UiOptions.areLandscapeActionsVisible
        threadController.post {
            applyVisibility(visible)
        }
    }

    private fun applyVisibility(visible: Boolean) {
        setSelected(visible)
    }

    fun getModel(): AppScreen {
        return view.getScreen()
    }

    fun getLandscape(): Landscape {
        return view.getScreen().getLandscapeViewport().landscape
    }

    private fun updateLandscapeVisibility() {
        val landscape: LandscapeInfo? = getLandscape().getInfo()
        val manifest = landscape?.manifest
        val actions = manifest?.actions
        // Example: a manifest with actions, panel mode 0 and view mode 1 shows the button, and
        // view mode 2 hides it. Any null along info, manifest or actions also hides it.
        isVisible = actions != null && getModel().getPanelMode() == 0 && view.getMode() != 2
    }

    private fun attachOptionsListener() {
        onOptionsChange()
        YoModel.options.onChange.addListener(actionsListener)
    }

    private fun detachOptionsListener() {
        YoModel.options.onChange.removeListener(actionsListener)
    }

    companion object {
        const val LANDSCAPE_ACTIONS_BUTTON_ACTION = "landscape_actions_button_action"
    }
}
