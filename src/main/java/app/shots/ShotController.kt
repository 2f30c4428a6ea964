/*
 * Stages preset weather scenes and saves screenshots of them for each locale in ShotLocales.
 * Picking a preset in the menu selects a fixed location and calls showShotById. That sets a debug
 * clock and loads two weather JSON assets in a task group. When both loads finish,
 * refreshAfterLoad updates the location model and calls makeShot, which runs a locale step and a
 * landscape step in parallel. startShotsProcess repeats makeShot and then takeScreenshot for each
 * locale index, and onScreenshotSaved advances currentIndex. The work hops between the main thread
 * and the window thread through post and postLater, and every step shares currentShotId,
 * currentIndex, busy, cycling and the pending-reset flags.
 */
package app.shots

import app.location.LocationController

import debug.DebugFlags

import device.Settings

import geom.Vector2

import host.ShotWindow
import host.TaskFactory

import java.util.ArrayList
import java.util.LinkedHashMap

import locale.LocaleSettings

import playback.PlayState

import render.RenderSettings

import rs.core.event.EventListener
import rs.core.file.Directory
import rs.core.file.StoragePaths
import rs.core.json.JsonDiskLoadTask
import rs.core.task.ManualTask
import rs.core.task.TaskEvent
import rs.core.task.TaskGroup
import rs.lib.mp.ui.ListDialog
import rs.lib.mp.ui.MenuItem
import rs.lib.mp.ui.ProgressDialog

import server.ServerConfig

import thread.ThreadUtils

import time.TimeUtils

import yo.lib.mp.model.debug.DebugWeatherUtil

/**
 * State lives in plain vars that callbacks posted to the main and window threads read and write
 * directly.
 */
class ShotController(private val window: ShotWindow) {
    /**
     * Path relative to StoragePaths.getRoot(). setShotFileAndSave sets it just before saveShotFile
     * reads it.
     */
    private var shotFileName : String? = null
    /**
     * Replaced by every save. onScreenshotSaved requires it to be non-null and throws
     * IllegalStateException otherwise.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Dialog to choose a shot to activate by id.
     */
    private var menuDialog: ListDialog? = null
    /**
     * True while render settings are in shot mode (set by enableLandscapeReset), so
     * applyPendingResets knows to call clearLandscapeOverride before the next scene.
     */
    private var pendingLandscapeReset = false
    private var pendingOverlayClear = false
    /**
     * Set by showTextOverlay, so the overlay anchor from the airport shot is removed when the next
     * shot is shown or the context is reset.
     */
    private var pendingTextClear = false
    /**
     * Play state remembered when the menu opens, flipped by togglePlay and re-applied by
     * restorePlay after the menu is dismissed.
     */
    private var wasPlaying = false

    /**
     * Built once, on first access through shotsMap. DebugFlags.newYear is therefore read only at
     * that moment, whereas showShotById builds a fresh map on every call.
     */
    private val shotsLazy: Map<String, ShotPreset> by lazy { createShotMap() }
    /**
     * Stays "" until a shot is shown. makeShot then reports "not found", and applyShotLocale skips
     * renaming.
     */
    private var currentShotId: String = ""

    /**
     * Sets the debug clock to the preset's start, pins or resets the moment, and renames the
     * location on the main thread. It then loads the current and forecast weather assets, and
     * refreshAfterLoad runs once both are done.
     */
    fun showShotById(shotId: String) {
        val shots = buildShotMap()
        // The id is stored and the previous shot's overlays are undone before the lookup, so an
        // unknown id still becomes currentShotId and still clears the old state.
        currentShotId = shotId
        applyPendingResets()
        val shot = shots[shotId] ?: run {
            window.getUi().toast("Shot not found, id=" + shotId, TaskFactory.ToastDuration.SHORT)
            return
        }
        val h = window.getModel().getLocationHolder()
        val location: LocationController = h.location
        val timeZone = h.moment.getTimeZone()
        val startTime = shot.startTime
        // startTime is local wall-clock millis, and the zone offset in hours is subtracted to get
        // GMT. Long times Float gives a Float before toLong. Example: timeZone 3 gives 3600000 * 3
        // = 10800000 ms subtracted, and timeZone -5.5 adds 19800000 ms.
        var gmtTime = startTime - (3600000L * timeZone).toLong()
        TimeUtils.setDebugTime(gmtTime)
        val endTime = shot.endTime
        // An endTime of 0 means the preset has no end, so the moment is reset instead of being
        // pinned to a second time.
        if (endTime != 0L) {
            gmtTime = endTime - (3600000L * timeZone).toLong()
            h.moment.setTime(gmtTime)
        } else {
            h.moment.reset()
        }
        // Posted to the main thread, so the rename may run after the weather loads below have
        // started.
        ThreadUtils.getMainThread().post { this.applyShotLocation(location, shot) }

        // The clock is read again after setDebugTime. This value, not startTime, is the one the
        // current-weather JSON is adjusted against.
        gmtTime = TimeUtils.getGmtTime()
        val currentTask = TaskGroup()
        val task = JsonDiskLoadTask("assets://weather/" + shot.firstScript + ".js")
        task.setOnFinishCallbackFun { applyGmtStart(gmtTime, location, it) }
        currentTask.add(task)
        val forecastTask = JsonDiskLoadTask("assets://weather/" + shot.secondScript + ".js")
        forecastTask.setOnFinishCallbackFun { applyForecastStart(timeZone, location, it) }
        currentTask.add(forecastTask)
        // The group finishes only after both JSON loads have finished, so refreshAfterLoad sees
        // both weather parts already set.
        currentTask.setOnFinishCallbackFun { refreshAfterLoad(it) }
        currentTask.start()
    }

    /**
     * Throws if the location has no info. The name is overwritten only when the preset has one;
     * otherwise the current name is kept. invalidate followed by apply pushes the change to the
     * location state.
     */
    private fun applyShotLocation(location: LocationController, shot: ShotPreset) {
        val info = location.getInfo() ?: throw IllegalStateException("Required value was null.")
        val name = shot.locationName
        if (name != null) {
            info.setName(name)
        }
        val state = location.getState()
        state.invalidate()
        state.apply()
    }

    /**
     * The dialog is kept in progressDialog so that onScreenshotSaved can dismiss it when the
     * capture task finishes.
     */
    private fun showScreenshotProgress() {
        val dialog = window.getUi().createProgressDialog()
        dialog.setTitle("Taking screenshot")
        dialog.setMessage(LocaleSettings.translate("Please wait..."))
        dialog.show()
        this.progressDialog = dialog
    }

    /**
     * Drops the text overlay's anchor and clears pendingOverlayClear. clearTextOverlay does the
     * same for pendingTextClear.
     */
    fun clearOverlay() {
        pendingOverlayClear = false
        val view = window.getMainView().getLandscapeHost().getLandscape().getView()
        view.getTextOverlay().anchor = null
    }

    private fun clearTextOverlay() {
        pendingTextClear = false
        val landscape = window.getMainView().getLandscapeHost().getLandscape()
        val view = landscape.getView()
        val textDisplay = view.getTextOverlay()
        textDisplay.anchor = null
    }

    /**
     * Turns shot mode on and marks it pending, so the next showShotById or resetContext turns it
     * off again. refreshAfterLoad calls it only for shot "2" on non-TV devices.
     */
    private fun enableLandscapeReset() {
        pendingLandscapeReset = true
        val render: RenderSettings = window.getRenderSettings()
        render.setShotMode(true)
        render.apply()
    }

    /**
     * Reverse of enableLandscapeReset: shot mode off, then the render settings are reset.
     */
    private fun clearLandscapeOverride() {
        pendingLandscapeReset = false
        val render: RenderSettings = window.getRenderSettings()
        render.setShotMode(false)
        render.reset()
    }

    /**
     * Each undo runs only if its flag is set, and each clears its own flag, so a second call does
     * nothing.
     */
    private fun applyPendingResets() {
        if (pendingLandscapeReset) clearLandscapeOverride()
        if (pendingOverlayClear) clearOverlay()
        if (pendingTextClear) clearTextOverlay()
    }

    /**
     * Builds "store_shots/<locale>/<platform><id><suffix>.png" for the locale at currentIndex.
     * Example: locale "de", tablet, shot "airport", no New Year flag gives
     * "store_shots/de/t_airport.png".
     */
    private fun takeScreenshot() {
        val locale = ShotLocales.locales[currentIndex]
        var path = "store_shots"
        path += "/" + locale.locale

        var platformId = "p"
        // The TV check comes after the tablet check, so a device reporting both gets "tv".
        if (Settings.isTablet()) platformId = "t"
        if (Settings.isTv()) platformId = "tv"

        val debugSuffix = if (DebugFlags.newYear) "_ny" else ""
        var shotLabel = currentShotId
        // Non-numeric ids get a leading underscore, so "5" gives "p5" but "seaside" gives
        // "p_seaside".
        if (shotLabel.toIntOrNull() == null) shotLabel = "_" + shotLabel
        path += "/" + platformId + shotLabel + debugSuffix + ".png"

        val thread = ThreadUtils.getMainThread()
        // postLater defers the capture on the main thread instead of running it in the current
        // callback.
        thread.postLater { setShotFileAndSave(path) }
    }

    /**
     * Entry point that can also be called from outside with a ready relative path. It shows a
     * progress dialog and starts the capture.
     */
    fun setShotFileAndSave(path: String) {
        shotFileName = path
        saveShotFile()
    }

    /**
     * Joins the storage root and shotFileName, creates the parent directory, then captures.
     * Example: root "/r" and "store_shots/de/p1.png" create "/r/store_shots/de" and write
     * "/r/store_shots/de/p1.png".
     */
    private fun saveShotFile() {
        showScreenshotProgress()
        val s = StoragePaths.getRoot() + "/" + shotFileName
        val slashIndex = s.lastIndexOf("/")
        if (slashIndex == -1) throw RuntimeException("Unexpected path, \"/\" missing")
        val dir = Directory(s.substring(0, slashIndex))
        dir.create()
        val task = window.getUi().takeScreenshot(s, 0)
        // Completion dismisses the dialog and calls advanceShotIndex, which clears busy and may
        // start the next locale.
        task.setOnFinishCallbackFun { onScreenshotSaved() }
        task.start()
    }

    /**
     * Ids found in the shot map are prepared as scenes. Every id is also matched against the three
     * action ids on the window thread, and preset ids match none of them.
     */
    private fun onShotSelected(id: String) {
        if (shotsMap()[id] != null) {
            prepareShot(id)
        }
        window.getThread().post {
            when (id) {
                "shotsProcess" -> startShotsProcess()
                "pause" -> togglePlay()
                "resetLandscapeContext" -> resetContext()
            }
        }
    }

    /**
     * Selects a fixed location id before posting showShotById, so every preset is staged on the
     * same location.
     */
    fun prepareShot(shotId: String) {
        val stationId = "2640729"
        val h = window.getModel().getLocationHolder()
        h.location.select(stationId)
        window.getThread().post { showShotById(shotId) }
    }

    /**
     * Takes a screenshot for every shot locale in turn, starting from the first one.
     */
    fun startShotsProcess() {
        cycling = true
        currentIndex = 0
        processNextShot()
    }

    /**
     * Chain for one locale: makeShot, then takeQueuedScreenshot, takeScreenshot,
     * setShotFileAndSave, saveShotFile, onScreenshotSaved, and finally advanceShotIndex, which
     * calls back here while cycling is true.
     */
    fun processNextShot() {
        if (busy) {
            ThreadUtils.getMainThread().post { this.logSkippedScreenshot() }
            return
        }
        // Cleared in advanceShotIndex, after the screenshot is saved (or by makeShot when there is
        // no shot). A second request made before then is dropped with a toast and is not queued.
        busy = true
        makeShot(currentIndex) { takeQueuedScreenshot() }
    }

    /**
     * Finishes through callback once both manual tasks report done. The locale step runs on the
     * main thread, and the landscape step runs through loadShotImage. index picks the entry of
     * ShotLocales.locales to apply.
     */
    private fun makeShot(index: Int, callback: () -> Unit) {
        val location = window.getModel().getLocationHolder().location
        // No shot has been shown yet (currentShotId ""): nothing to make, ready for the next request.
        val shot = shotsMap()[currentShotId] ?: run {
            busy = false
            window.getUi().toast("Shot not found, id=" + currentShotId, TaskFactory.ToastDuration.SHORT)
            return
        }
        // A ManualTask completes only when done() is called on it, which happens in
        // applyShotLocale and in the loadShotImage callback.
        val localeTask = ManualTask()
        localeTask.setName("locale")
        val landscapeTask = ManualTask()
        landscapeTask.setName("landscape")
        val group = TaskGroup()
        group.setName("asyncShot")
        group.add(localeTask)
        group.add(landscapeTask)
        group.setOnFinishCallbackFun { callback() }
        group.start()
        ThreadUtils.getMainThread().post { applyShotLocale(index, location, shot, localeTask) }
        loadShotImage(shot.landscapeId) { landscapeTask.done() }
    }

    /**
     * Loads the locale at index and then renames the location for the current shot. localeTask is
     * always marked done, even with no current shot, so the group in makeShot can finish.
     */
    private fun applyShotLocale(index: Int, location: LocationController, shot: ShotPreset, localeTask: ManualTask) {
        val localeInfo = ShotLocales.locales[index]
        ShotLocales.loadLocale(localeInfo) {
            if (currentShotId != "") {
                // Shot "2" uses the location names of shot "1"
                var id = currentShotId
                if (id == "2") {
                    id = "1"
                }
                val info = location.getInfo() ?: throw IllegalStateException("Required value was null.")
                // The locale's own name for the id wins, then the preset's name; with neither, the
                // name is reset. Example: "airport" with no locale entry gets "New York", while
                // "1" with neither gets resetName().
                val name = localeInfo.locationNames[id] ?: shot.locationName
                if (name != null) {
                    info.setName(name)
                } else {
                    info.resetName()
                }
                info.apply()
                val state = location.getState()
                state.invalidate()
                state.apply()
            }
            localeTask.done()
        }
    }

    /**
     * Clears busy and moves to the next locale. Example with 3 locales: after index 2, ++ gives 3
     * == size, so the index goes back to 0, cycling stops and the locale is restored.
     */
    private fun advanceShotIndex() {
        busy = false
        if (++currentIndex == ShotLocales.locales.size) {
            currentIndex = 0
            cycling = false
            ShotLocales.restore()
            return
        }
        // When cycling is false, as after a single screenshot, the index still advances but
        // nothing else is captured.
        if (cycling) {
            processNextShot()
        }
    }

    /**
     * Shifts the forecast JSON's start by the zone offset before storing it. Throws if the load
     * produced no JSON.
     */
    private fun applyForecastStart(timeZone: Float, location: LocationController, it: TaskEvent) {
        val json = (it.task as JsonDiskLoadTask).json ?: throw IllegalStateException("Required value was null.")
        val startTime = DebugWeatherUtil.adjustForecastDomStartTime(json, timeZone)
        location.weather.forecast.setJson(startTime)
    }

    /**
     * Shifts the current-weather JSON to gmtTime, the debug clock read after setDebugTime. Throws
     * if the load produced no JSON.
     */
    private fun applyGmtStart(gmtTime: Long, location: LocationController, it: TaskEvent) {
        val json = (it.task as JsonDiskLoadTask).json ?: throw IllegalStateException("Required value was null.")
        val startTime = DebugWeatherUtil.adjustCurrentDomStartTime(json, gmtTime)
        location.weather.current.setJson(startTime)
    }

    /**
     * Recomputes the location model and moment from the new weather. It then sets shot-mode and
     * forecast-panel state for the shot, and builds the scene through makeShot with an empty
     * callback, so no screenshot is taken here.
     */
    private fun refreshAfterLoad(it: TaskEvent) {
        val host = window.getMainView().getLandscapeHost()
        val h = window.getModel().getLocationHolder()
        h.invalidate()
        h.moment.update()
        h.apply()
        h.moment.commit()
        if (currentShotId == "2" && !Settings.isTv()) {
            enableLandscapeReset()
        }
        val panel = host.getContext().getForecastPanel()
        // getValue throws if currentShotId is missing from the cached map.
        val shot = shotsMap().getValue(currentShotId)
        // TV always expands the panel, a tablet follows isDayFlag and a phone follows isNightFlag.
        // Example: "airport" on a phone has isNightFlag false, so the panel stays collapsed.
        panel.setExpanded(if (Settings.isTv()) true else if (Settings.isTablet()) shot.isDayFlag else shot.isNightFlag)
        makeShot(currentIndex) {}
    }

    /**
     * Pauses playback on the window thread first, then shows the menu. Item ids are either shot
     * map keys or the three action ids handled in onShotSelected.
     */
    fun showMenu() {
        window.getThread().post { capturePlayState() }

        var dialog: ListDialog? = menuDialog
        if (dialog == null) {
            val items = ArrayList<MenuItem>()
            items.add(MenuItem("Village, summer", "village_summer"))
            // The labels for ids "1" and "2" change with the New Year flag, matching the presets
            // buildShotMap puts under those ids.
            if (DebugFlags.newYear) {
                items.add(MenuItem("New Year, night", "1"))
                items.add(MenuItem("New Year, day", "2"))
            } else {
                items.add(MenuItem("Classic, Current, Summer, day", "1"))
                items.add(MenuItem("Classic, Summer, night", "2"))
            }
            items.add(MenuItem("Ocean, sunrise", "ocean_sunrise"))
            items.add(MenuItem("Classic, Autumn, rain", "11"))
            items.add(MenuItem("Classic, New Year, night", "12"))
            items.add(MenuItem("Town, New Year night", "13"))
            items.add(MenuItem("Airport, Summer, night", "airport"))
            items.add(MenuItem("Seaside, nice weather", "seaside"))
            items.add(MenuItem("Oriental, Winter", "5"))
            items.add(MenuItem("Town, Rain", "6"))
            items.add(MenuItem("Americana, Winter", "americana"))
            items.add(MenuItem("Valley, Autumn", "8"))
            items.add(MenuItem("Photo, fair", "9"))
            items.add(MenuItem("Station", "10"))
            // These three ids are actions, not presets; onShotSelected dispatches them.
            items.add(MenuItem("Reset landscape context", "resetLandscapeContext"))
            items.add(MenuItem("Play/Pause", "pause"))
            items.add(MenuItem("Start shots process", "shotsProcess"))

            val created = window.getUi().createListDialog(items).apply {
                // Dismissing the menu restores the remembered play state, and selecting an item
                // passes its id to onShotSelected.
                setOnDismiss { resumePlayback(it) }
                setOnSelect { onMenuItemPicked(it) }
            }
            dialog = created
            created.show()
        } else {
            dialog.show()
        }

    }

    /**
     * Records whether playback was running and pauses it, so restorePlay can resume it later.
     */
    private fun capturePlayState() {
        val playState: PlayState = window.getMainView().getLandscapeHost().getStage().getPlayState()
        wasPlaying = playState.isPlay()
        if (playState.isPlay()) {
            playState.setPlay(false)
        }
    }

    /**
     * Anchors the text overlay at 58% of its width, 200 scaled px above its bottom. Example:
     * 1000x800 with uiScale 2 gives the anchor (580, 400).
     */
    fun showTextOverlay() {
        pendingTextClear = true
        val landscape = window.getMainView().getLandscapeHost().getLandscape()
        val view = landscape.getView()
        val textDisplay = view.getTextOverlay()
        val width = textDisplay.getWidth() * 0.58f
        val height = textDisplay.getHeight() - 200 * landscape.getView().getUiScale()
        textDisplay.anchor = Vector2(width, height)
        textDisplay.invalidate()
        textDisplay.update()
    }

    private fun onMenuItemPicked(item: MenuItem) {
        val shotId = item.id
        onShotSelected(shotId)
    }

    /**
     * Undoes pending overlays, the locale and the debug clock. It then drops both weather JSONs
     * and the location cache and re-applies the holder, returning the scene to live data.
     */
    private fun resetContext() {
        applyPendingResets()
        ShotLocales.restore()
        TimeUtils.setDebugTime(0L)
        val h = window.getModel().getLocationHolder()
        val location: LocationController = h.location
        h.moment.reset()
        h.moment.update()
        location.weather.current.setJson(null)
        location.weather.forecast.setJson(null)
        location.getCache().clear()
        h.invalidate()
        h.apply()
    }

    /**
     * Flips the remembered value rather than reading the live state, so the restorePlay that
     * follows on dismiss keeps the toggled value.
     */
    private fun togglePlay() {
        val playState: PlayState = window.getMainView().getLandscapeHost().getStage().getPlayState()
        wasPlaying = !wasPlaying
        playState.setPlay(wasPlaying)
    }

    /**
     * Deferred with postLater on the window thread, after the dismiss has been handled.
     */
    private fun resumePlayback(dialog: ListDialog) {
        window.getThread().postLater { restorePlay() }
    }

    private fun restorePlay() {
        val playState: PlayState = window.getMainView().getLandscapeHost().getStage().getPlayState()
        playState.setPlay(wasPlaying)
    }

    /**
     * True only during startShotsProcess, so advanceShotIndex keeps going until every locale is
     * done.
     */
    private var cycling = false
    /**
     * Index into ShotLocales.locales, used for locale loading, the photo landscape lookup and the
     * file path.
     */
    private var currentIndex = 0
    /**
     * Guard against overlapping captures. It is set in processNextShot and cleared in
     * advanceShotIndex or makeShot.
     */
    private var busy = false

    private fun shotsMap(): Map<String, ShotPreset> {
        return shotsLazy
    }

    private fun createShotMap(): Map<String, ShotPreset> {
        return buildShotMap()
    }

    /**
     * LinkedHashMap keeps insertion order. Fields a preset doesn't set stay at their defaults, for
     * example endTime 0, which sends showShotById to moment.reset().
     */
    private fun buildShotMap(): Map<String, ShotPreset> {
        val shots = LinkedHashMap<String, ShotPreset>()
        if (DebugFlags.newYear) {
            shots.put("1", ShotPreset().apply {
                firstScript = "currentWinter"
                secondScript = "forecastWinter"
                startTime = TimeUtils.createTime(2017, 1, 11, 10, 30, 0)
                endTime = TimeUtils.createTime(2017, 1, 11, 18, 30, 0)
                isDayFlag = true
                landscapeId = "com.yowindow.village"
            })
            shots.put("2", ShotPreset().apply {
                firstScript = "currentWinter"
                secondScript = "forecastWinter"
                startTime = TimeUtils.createTime(2017, 1, 11, 10, 30, 0)
                isDayFlag = false
                landscapeId = "com.yowindow.village"
            })
        } else {
            shots.put("1", ShotPreset().apply {
                firstScript = "currentSummerDay"
                secondScript = "forecastSummer"
                startTime = TimeUtils.createTime(2015, 6, 10, 6, 20, 0)
                forecastStart = TimeUtils.createTime(2015, 1, 10, 9, 30, 0)
                isDayFlag = true
                isNightFlag = true
                landscapeId = "com.yowindow.village"
            })
            shots.put("2", ShotPreset().apply {
                firstScript = "currentSummerDay"
                secondScript = "forecastSummer"
                startTime = TimeUtils.createTime(2015, 6, 10, 6, 20, 0)
                forecastStart = TimeUtils.createTime(2015, 6, 10, 9, 30, 0)
                endTime = TimeUtils.createTime(2015, 6, 10, 20, 0, 0)
                forecastEnd = TimeUtils.createTime(2015, 6, 10, 21, 0, 0)
                isNightFlag = true
                isDayFlag = false
                landscapeId = "com.yowindow.village"
            })
        }
        shots.put("airport", ShotPreset().apply {
            firstScript = "currentSummerNight"
            secondScript = "forecastSummer"
            startTime = TimeUtils.createTime(2015, 6, 2, 0, 35, 0)
            isDayFlag = false
            landscapeId = "com.yowindow.airport"
            locationName = "New York"
        })
        shots.put("seaside", ShotPreset().apply {
            isDayFlag = true
            landscapeId = "com.yowindow.seaside"
            locationName = "Bali"
            firstScript = "currentSummerDay"
            secondScript = "forecastSummer"
            startTime = TimeUtils.createTime(2015, 5, 10, 9, 15, 0)
            endTime = TimeUtils.createTime(2015, 5, 11, 18, 54, 0)
        })

        shots.put("5", ShotPreset().apply {
            firstScript = "currentWinter"
            secondScript = "forecastWinter"
            startTime = TimeUtils.createTime(2015, 12, 25, 11, 12, 0)
            isDayFlag = true
            landscapeId = "com.yowindow.oriental"
            locationName = "Tokyo"
        })

        shots.put("6", ShotPreset().apply {
            firstScript = "currentThunderstorm"
            secondScript = "forecastThunderstorm"
            startTime = TimeUtils.createTime(2014, 7, 22, 14, 5, 0)
            forecastStart = TimeUtils.createTime(2014, 2, 10, 8, 30, 0)
            isDayFlag = true
            isNightFlag = true
            landscapeId = "com.yowindow.town"
            locationName = "Prague"
        })

        shots.put("americana", ShotPreset().apply {
            firstScript = "currentWinter"
            secondScript = "forecastWinter"
            startTime = TimeUtils.createTime(2015, 1, 1, 11, 12, 0)
            landscapeId = "com.yowindow.americana"
            isDayFlag = true
            isNightFlag = true
            locationName = "Mansfield"
        })

        shots.put("8", ShotPreset().apply {
            firstScript = "currentAutumnDay"
            secondScript = "forecastAutumn"
            startTime = TimeUtils.createTime(2015, 10, 10, 17, 15, 0)
            landscapeId = "com.yowindow.valley"
            isDayFlag = true
            isNightFlag = false
            locationName = "Innsbruck"
        })

        shots.put("9", ShotPreset().apply {
            firstScript = "currentFair"
            secondScript = "forecastThunderstorm"
            startTime = TimeUtils.createTime(2015, 10, 10, 16, 30, 0)
            landscapeId = "photo_lansdcape"
            isDayFlag = true
            isNightFlag = false
            locationName = "New York"
        })

        shots.put("10", ShotPreset().apply {
            firstScript = "currentSummerDay"
            secondScript = "forecastSummer"
            startTime = TimeUtils.createTime(2015, 5, 10, 9, 15, 0)
            endTime = TimeUtils.createTime(2015, 5, 12, 15, 0, 0)
            landscapeId = "com.yowindow.station"
            isDayFlag = false
            isNightFlag = false
            locationName = "Budapest"
        })

        shots.put("ocean_sunrise", ShotPreset().apply {
            firstScript = "currentThunderstorm"
            secondScript = "forecastThunderstorm"
            locationName = "Atlantic ocean"
            startTime = TimeUtils.createTime(2021, 7, 22, 14, 5, 0)
            endTime = TimeUtils.createTime(2021, 7, 23, 6, 4, 0)
            forecastStart = TimeUtils.createTime(2021, 2, 10, 8, 30, 0)
            isDayFlag = true
            landscapeId = "com.yowindow.ocean"
        })

        shots.put("11", ShotPreset().apply {
            firstScript = "currentAutumnDay"
            secondScript = "forecastAutumn"
            startTime = TimeUtils.createTime(2017, 10, 11, 10, 30, 0)
            endTime = TimeUtils.createTime(2017, 10, 14, 14, 15, 0)
            isDayFlag = true
            landscapeId = "com.yowindow.village"
        })

        shots.put("12", ShotPreset().apply {
            firstScript = "currentWinter"
            secondScript = "forecastWinter"
            startTime = TimeUtils.createTime(2017, 1, 11, 18, 30, 0)
            endTime = TimeUtils.createTime(2017, 1, 13, 19, 0, 0)
            isDayFlag = false
            landscapeId = "com.yowindow.village"
        })

        shots.put("13", ShotPreset().apply {
            firstScript = "currentWinter"
            secondScript = "forecastWinter"
            startTime = TimeUtils.createTime(2017, 1, 11, 18, 30, 0)
            endTime = TimeUtils.createTime(2017, 1, 13, 20, 27, 0)
            isDayFlag = false
            landscapeId = "com.yowindow.town"
            locationName = "Prague"
        })

        shots.put("village_summer", ShotPreset().apply {
            firstScript = "currentSummerDay"
            secondScript = "forecastSummer"
            startTime = TimeUtils.createTime(2015, 7, 10, 6, 20, 0)
            forecastStart = TimeUtils.createTime(2015, 1, 10, 9, 30, 0)
            isDayFlag = true
            isNightFlag = true
            landscapeId = "com.yowindow.village2"
        })

        shots.put("village_disaster", ShotPreset().apply {
            firstScript = "currentThunderstorm"
            secondScript = "forecastSummer"
            startTime = TimeUtils.createTime(2015, 7, 10, 12, 20, 0)
            isNightFlag = false
            landscapeId = "com.yowindow.village2"
        })

        return shots
    }

    /**
     * Skips loading when the id is null or already the shown landscape. Otherwise it loads by id
     * and, after the load task finishes, waits for the loader and then for the landscape before
     * calling waitForLandscape.
     */
    private fun loadShotImage(landscapeId: String?, callback: () -> Unit)  {
        var shotHost = landscapeId
        if (landscapeId == window.getMainView().getLandscapeHost().getLandscape().getInfo().id) {
            waitForLandscape(callback)
            return
        }
        if (shotHost == null) {
            waitForLandscape(callback)
            return
        }
        // Builds a server path from the current locale's photo id for this shot, falling back to
        // "640" when the locale has none.
        if ("photo_lansdcape" == shotHost) {
            val locale = ShotLocales.locales[currentIndex]
            val photoLandscapeId = locale.photoLandscapeIds[currentShotId] ?: "640"

            shotHost = "http://landscape." + ServerConfig.getHost() + "/l/" + photoLandscapeId
        }
        val task = window.loadLandscape(shotHost, true)
        // A null task means nothing was started, so the code goes straight to waiting on the
        // current landscape.
        if (task == null) {
            waitForLandscape(callback)
            return
        }
        task.onFinishSignal.once(object : EventListener<TaskEvent> {
            override fun onEvent(value: TaskEvent) {
                val loader = window.getMainView().getLandscapeLoader()
                if (loader.isLoading()) {
                    loader.onLoaded.once(object : EventListener<Any?> {
                        override fun onEvent(value: Any?) {
                            waitForLandscape(callback)
                        }
                    })
                } else {
                    waitForLandscape(callback)
                }
            }
        })
    }

    /**
     * Resets the stage animator first, then runs runAfterLandscape at once or on the landscape's
     * next onLoaded event.
     */
    private fun waitForLandscape(callback: (() -> Unit)?) {
        val host = window.getMainView().getLandscapeHost()
        val landscape = host.getLandscape()
        host.getStage().getAnimator().reset()
        if (landscape.isLoading()) {
            landscape.onLoaded.once(object : EventListener<Any?> {
                override fun onEvent(value: Any?) {
                    runAfterLandscape(callback)
                }
            })
            return
        }
        runAfterLandscape(callback)
    }

    /**
     * Shows the view for the current shot id. For "airport" it also places the text overlay, then
     * invokes callback if one is given.
     */
    private fun runAfterLandscape(callback: (() -> Unit)?) {
        window.getMainView().getLandscapeHost().getLandscape().showView("" + currentShotId) {
            if (currentShotId == "airport") showTextOverlay()
            callback?.invoke()
        }
    }

    /**
     * Throws if no progress dialog exists. Otherwise it dismisses the dialog and advances to the
     * next locale.
     */
    private fun onScreenshotSaved() {
        val dialog = progressDialog ?: throw IllegalStateException("Required value was null.")
        dialog.dismiss()
        advanceShotIndex()
    }

    private fun logSkippedScreenshot() {
        window.getUi().toast("take skipped because screenshot is being taken", TaskFactory.ToastDuration.SHORT)
    }

    private fun takeQueuedScreenshot() {
        takeScreenshot()
    }

    /**
     * Shot data holder class
     */
    private class ShotPreset {
        var firstScript: String? = null
        var secondScript: String? = null
        /**
         * Local wall-clock millis from TimeUtils.createTime. showShotById converts it to GMT by
         * subtracting the zone offset.
         */
        var startTime: Long = 0
        var forecastStart: Long = 0
        /**
         * 0 means no end time; otherwise showShotById pins the moment to this time, converted to
         * GMT.
         */
        var endTime: Long = 0
        var forecastEnd: Long = 0
        /**
         * refreshAfterLoad uses isDayFlag for tablets and isNightFlag for phones to decide whether
         * the forecast panel is expanded.
         */
        var isDayFlag: Boolean = false
        var isNightFlag: Boolean = false
        /**
         * Compared with the shown landscape's info id to skip reloading. "photo_lansdcape" is
         * resolved through the locale's photo ids instead.
         */
        var landscapeId: String? = null
        /**
         * Default location name. A locale's locationNames entry for the shot id overrides it in
         * applyShotLocale.
         */
        var locationName: String? = null
    }

    companion object {

    }
}
