/*
 * Cycles through an array of scene tasks, stopping the previous task and starting the next one on
 * each tick. At construction it registers and loads a string set and, once loading is done, posts
 * a step that renames the main location and commits the location manager. With one scene in the
 * array, each tick stops and restarts that same scene.
 */
package ie

import app.shots.Shots
import i5.Platform
import app.location.LocationController
import ke.AppWindow
import s7.SceneTask
import yo.lib.mp.model.YoModel

/**
 * Runs its scenes in turn; once its strings are loaded, the platform queue applies the location
 * name, while localizedStrings is assigned in this constructor.
 */
class WeatherSceneController(win: AppWindow) {
    val window = win
    private val intervalMs = 5000L
    private val tasks: Array<SceneTask> = arrayOf(VillageSeasonScene(this))
    private var taskIndex = 0
    private var currentTask: SceneTask? = null

    lateinit var localizedStrings: Shots.Shot

    init {
        val location = win.modelHolder.location
        val shot = Shots.register("ru")
        localizedStrings = shot
        Shots.load(shot) {
            Platform.queue().post {
                applyLocationName(location, shot)
            }
        }
    }

    private fun applyLocationName(location: LocationController, shot: Shots.Shot) {
        val info = checkNotNull(location.getMainInfo())
        // checkNotNull throws IllegalStateException if the main info or this key in the loaded set
        // is missing.
        val name = checkNotNull(shot.values().get("10")) as String
        info.setName(name)
        info.apply()
        val locationManager = YoModel.locationManager
        locationManager.commit()
        locationManager.refresh()
    }

    fun tick() {
        advanceTask()
    }

    fun advanceTask() {
        val prev = currentTask
        if (prev != null) prev.stop()

        // Wraps before indexing: with one task, the index is 1 after the first tick and resets to
        // 0 on the next.
        if (taskIndex == tasks.size) taskIndex = 0
        val next = tasks[taskIndex]

        next.start()
        currentTask = next

        taskIndex++
    }

}
