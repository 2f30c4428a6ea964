/*
 * Drives scripted weather scenes from start to activation, and subclasses implement
 * startSceneLoad. start() deactivates the scene and posts applyPendingName to the platform queue.
 * The callback given to selectLocation leads through startDeferredLoad into the subclass's
 * startSceneLoad. When that load calls back, a chain of deferrals ends in markStartedAndRefresh,
 * which stamps startTime and activates the scene. Subclasses use loadLandscape, which selects the
 * season, opens the landscape, waits for it, optionally writes sceneName and calls onSceneReady.
 * They also use loadWeatherRequests, whose two asset JSON tasks each push adjusted data into the
 * location loaders and publish a delta.
 */
package ie

import i5.Platform
import app.location.LocationController
import kc.LandscapeController
import m5.JsonTask
import m9.MomentModel
import rs.core.event.EventListener
import rs.core.task.TaskGroup as CompositeTask
import rs.core.task.TaskEvent
import rs.core.thread.Deferrer
import rs.core.thread.Dispatcher
import s7.Scene
import time.TimeUtils
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.debug.DebugWeatherUtil
import app.landscape.buttons.SceneModel

abstract class BaseWeatherScene(protected val controller: WeatherSceneController) : Scene() {
    /**
     * Set by markStartedAndRefresh when the deferred chain ends, so it stays 0 until the scene
     * first activates; subclasses measure elapsed scene time from it.
     */
    protected var startTime: Long = 0

    val dispatcher: Dispatcher get() = window.dispatcher
    val landscapeController: LandscapeController get() = sceneModel.landscape
    val location: LocationController get() = controller.window.modelHolder.location
    val momentModel: MomentModel get() = controller.window.modelHolder.moment
    val sceneModel: SceneModel get() = controller.window.screen.sceneModel
    val currentHour: Float get() = momentModel.clock.hour()

    /**
     * completeLoad writes this to the landscape only while persistScene is true; loadLandscape
     * replaces it only when given a non-null name.
     */
    private var sceneName = "daySwipe"
    private var persistScene = true
    /**
     * applyPendingName looks this key up in the controller's localizedStrings; null skips renaming
     * the location.
     */
    private var pendingLocationName: String? = null

    val window get() = controller.window

    private fun startDeferredLoad() {
        startSceneLoad { beginDeferred(this) }
    }

    // Activates the scene after a chain of deferred calls.
    private fun beginDeferred(scene: BaseWeatherScene) {
        val deferrer = scene.dispatcher.deferrer()
        // The four step methods each queue the next one through the same deferrer, so activation
        // comes after five nested deferrals rather than directly inside the load callback.
        deferrer.begin()
        deferrer.defer { deferStepOne(deferrer, scene) }
    }

    private fun deferStepOne(deferrer: Deferrer, scene: BaseWeatherScene) {
        deferrer.begin()
        deferrer.defer { deferStepTwo(deferrer, scene) }
    }
    private fun deferStepTwo(deferrer: Deferrer, scene: BaseWeatherScene) {
        deferrer.defer { deferStepThree(deferrer, scene) }
    }
    private fun deferStepThree(deferrer: Deferrer, scene: BaseWeatherScene) {
        deferrer.defer { deferStepFour(deferrer, scene) }
    }
    private fun deferStepFour(deferrer: Deferrer, scene: BaseWeatherScene) {
        deferrer.defer { markStartedAndRefresh(scene) }
    }
    private fun markStartedAndRefresh(scene: BaseWeatherScene) {
        scene.startTime = Platform.nowMs()
        scene.setActive(true)
    }

    /**
     * Both JSON tasks run inside one composite task, and each task applies its own data when it
     * finishes; callback runs only from the composite's finish handler, and invokeCallback ignores
     * the event.
     */
    fun loadWeatherRequests(currentName: String, forecastName: String, callback: () -> Unit) {
        with (CompositeTask()) {
            add(createCurrentRequest(currentName))
            add(createForecastRequest(forecastName))
            setOnFinishCallbackFun { invokeCallback(callback, it) }
            start()
        }
    }

    private fun invokeCallback(callback: () -> Unit, event: TaskEvent) { callback() }

    private fun waitForLandscape(callback: () -> Unit) {
        // Any animation still running on the landscape root is cancelled before the scene is
        // finalized.
        sceneModel.landscapeRoot.animator().cancel()
        if (landscapeController.isLoading()) {
            // While the landscape is loading, a one-shot listener removes itself on the first load
            // event and then completes; otherwise completion runs at once.
            landscapeController.loadEvent.add(object : EventListener<Any?> {
                override fun onEvent(value: Any?) {
                    landscapeController.loadEvent.remove(this)
                    completeLoad(callback)
                }
            })
            return
        }
        completeLoad(callback)
    }

    private fun completeLoad(callback: (() -> Unit)?) {
        if (persistScene) {
            landscapeController.setSceneName(sceneName)
        }
        onSceneReady()
        callback?.invoke()
    }

    protected open fun onSceneReady() {}

    protected abstract fun startSceneLoad(callback: () -> Unit)

    private fun applyCurrentWeather(scene: BaseWeatherScene, event: TaskEvent) {
        // checkNotNull throws IllegalStateException if the task produced no JSON; the cast holds
        // for tasks built by createCurrentRequest.
        val json = checkNotNull((event.getTask() as JsonTask).getJson())
        // Current conditions are shifted against the real current time, whereas
        // applyForecastWeather shifts forecast data against the scene clock's hour.
        val adjusted = DebugWeatherUtil.adjustCurrentDomStartTime(json, TimeUtils.currentTimeMs())
        with (scene.location.locationLoader.currentLoader) { setData(adjusted) }
        // The flag is set before publishDelta so the published delta carries it.
        with (scene.location.pendingDelta) { this.needsRefresh = true }
        scene.location.publishDelta()
    }

    private fun applyForecastWeather(scene: BaseWeatherScene, event: TaskEvent) {
        val json = checkNotNull((event.getTask() as JsonTask).getJson())
        val adjusted = DebugWeatherUtil.adjustForecastDomStartTime(json, scene.currentHour)
        with (scene.location.locationLoader.forecastLoader) { setData(adjusted) }
        with (scene.location.pendingDelta) { this.needsRefresh = true }
        scene.location.publishDelta()
    }

    fun createCurrentRequest(name: String): JsonTask {
        return JsonTask("assets://weather/$name.js").apply {
            setOnFinishCallbackFun { applyCurrentWeather(this@BaseWeatherScene, it) }
        }
    }

    fun createForecastRequest(name: String): JsonTask {
        return JsonTask("assets://weather/$name.js").apply {
            setOnFinishCallbackFun { applyForecastWeather(this@BaseWeatherScene, it) }
        }
    }

    protected fun loadLandscape(landscapeId: String, seasonId: String, newSceneName: String?, callback: () -> Unit) {
        // A null name keeps the previous sceneName; the season is selected before the landscape
        // opens so the landscape loads with it.
        if (newSceneName != null) sceneName = newSceneName
        momentModel.seasonModel.select(seasonId)
        val load = controller.window.openLandscape(landscapeId, true)
        // A null result goes straight to waitForLandscape, which still waits if the controller
        // reports loading; otherwise waiting starts from the load's finish signal.
        if (load == null) { waitForLandscape(callback) }
        else { load.onFinishSignal.add { onLandscapeReady(this@BaseWeatherScene, callback, it) } }
    }

    private fun onLandscapeReady(scene: BaseWeatherScene, callback: () -> Unit, event: TaskEvent) { scene.waitForLandscape(callback) }

    fun setPersistScene(value: Boolean) { persistScene = value }
    fun setPendingLocationName(value: String?) { pendingLocationName = value }

    private fun applyPendingName(loc: LocationController, scene: BaseWeatherScene) {
        // The location id is used as it stands; the renaming below and onNameApplied are called
        // after selectLocation returns, not from its callback.
        loc.selectLocation("2640729") { restartDeferred(scene) }
        val id = scene.pendingLocationName
        if (id != null) {
            val name = scene.controller.localizedStrings.localize(id)
            // The localized text replaces the main location's name, and the location manager
            // commits and then refreshes.
            loc.requireMainInfo().setName(name)
            val locationManager = YoModel.locationManager
            locationManager.commit()
            locationManager.refresh()
        }
        scene.onNameApplied()
    }

    private fun restartDeferred(scene: BaseWeatherScene) {
        scene.startDeferredLoad()
    }

    protected open fun onNameApplied() {}

    override fun start() {
        super.start()
        // The scene stays inactive until markStartedAndRefresh; the name step is posted to the
        // platform queue rather than run inside start().
        setActive(false)
        val loc = controller.window.modelHolder.moment.location
        Platform.queue().post { applyPendingName(loc, this@BaseWeatherScene) }
    }
}
