/*
 * Runs a scripted village scene. It loads a landscape and canned weather, then on each frame
 * drives a phase machine that moves the moment clock from morning toward the season's target hour
 * at an hour-dependent speed, waits, and completes. Hours are counted from originMs, which
 * applyVillageSetup captures after the landscape loads. phase and stepStartMs carry state between
 * frames of advancePhase. The same frames fade the scene layer for summer and, for autumn or
 * winter, place and fade a finger sprite. startSceneLoad must run before onUpdate or onStop,
 * because it creates fingerImage.
 */
package ie

import app.farm.FarmSettings
import i5.Interpolation
import debug.DebugFlags
import i5.Platform
import ic.RenderFlags
import m9.MomentModel
import rs.core.log
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.setChildVisible
import time.TimeUtils
import t5.UpdateEvent
import wd.TouchTarget
import dc.YoStage
import yo.lib.mp.model.landscape.LandscapeTransform
import geom.Vector2
import gc.WeatherLayers

class VillageSeasonScene(host: WeatherSceneController) : BaseWeatherScene(host) {
    /**
     * Phase values in use: 0 writes the scene name, 1 waits before the run, 2 runs the clock, 7
     * briefly marks the target hour as reached, and 3 waits before complete().
     */
    private var phase = 0
    /**
     * Reset at each phase change, so stepMs in advancePhase counts only the time spent in the
     * current phase.
     */
    private var stepStartMs = 0L
    /**
     * Clock origin captured in applyVillageSetup; toHourOfDay and hourToTimestamp convert between
     * absolute milliseconds and hours from it.
     */
    private var originMs = 0L
    private lateinit var fingerImage: Sprite
    private var fingerVisible = false
    private val season = "summer"
    private val summerHour = 13f
    private val autumnHour = 19.5f
    /**
     * Equals 36: hours from originMs are not wrapped at 24, so a target past one day stays
     * comparable.
     */
    private val winterHour = 20f + 16f

    init {
        // With persistScene false, completeLoad leaves the landscape scene name alone; phase 0 of
        // advancePhase sets it instead.
        setPersistScene(false)
        setPendingLocationName("village_summer")
    }

    companion object {
        /**
         * summerZoom is the starting scale for summer; otherZoom is the starting scale for the
         * other seasons and the target of zoomLandscape.
         */
        private val summerZoom = 1.4f
        private val otherZoom = 1.8f

        /**
         * These presets reach the renderer in startSceneLoad before the landscape is loaded.
         */
        private val transitionPresets = arrayOf(
            WeatherLayers.Layer().apply {
                params().apply {
                    count = 6
                    size = 0.061648816f
                    wind = 0.55007803f
                    lifetime = 105
                    speed = 1.1096909f
                    spread = 0.4003875f
                }
                duration = 200
            },
            WeatherLayers.Layer().apply {
                params().apply {
                    speed = 1.6780603f
                    count = 4
                    size = 0f
                    drift = -0.03517902f
                    wind = -0.35f
                    lifetime = 266
                    spread = 0.8704902f
                }
                duration = 2000
            }
        )
    }

    /**
     * Fades in from 0 at 600 ms to 1 at 1200 ms after startTime, then out between 3000 and 3400
     * ms; the autumn and summer variants fade out earlier, between 1800 and 2200 ms.
     */
    private fun fingerAlphaDefault(sceneMs: Long): Float {
        val f = sceneMs.toFloat()
        if (f < 1200f)
            return Interpolation.map(f, 600f, 1200f, 0f, 1f)
        else
            return Interpolation.map(f, 3000f, 3400f, 1f, 0f)
    }

    private fun fingerAlphaAutumn(sceneMs: Long): Float {
        val f = sceneMs.toFloat()
        if (f < 1200f)
            return Interpolation.map(f, 600f, 1200f, 0f, 1f)
        else
            return Interpolation.map(f, 1800f, 2200f, 1f, 0f)
    }

    private fun fingerAlphaSummer(sceneMs: Long): Float {
        val f = sceneMs.toFloat()
        if (f < 1200f)
            return Interpolation.map(f, 600f, 1200f, 0f, 1f)
        else
            return Interpolation.map(f, 1800f, 2200f, 1f, 0f)
    }

    /**
     * Fades the whole scene layer for summer, from 1 at 3000 ms to 0 at 3400 ms after startTime.
     */
    private fun sceneAlpha(sceneMs: Long): Float {
        return Interpolation.map(sceneMs.toFloat(), 3000f, 3400f, 1f, 0f)
    }

    /**
     * Inverse of toHourOfDay: for example, 19.5 hours gives originMs + 70,200,000 ms.
     */
    private fun hourToTimestamp(hours: Float): Long {
        return (originMs + hours * 3600000L).toLong()
    }

    private fun zoomLandscape() {
        // Animates from the current framing to the otherZoom framing built by createTransform.
        landscapeController.landscape().animateTransform(createTransform(otherZoom), 0.00040000002f)
    }

    private fun advancePhase(deltaMs: Float) {
        val window = controller.window
        // stepMs times the current phase, while sceneMs times the whole scene from startTime and
        // drives the fades below.
        val stepMs = Platform.nowMs() - stepStartMs
        val sceneMs = Platform.nowMs() - startTime

        val mm = window.modelHolder.moment
        val clock = mm.clock
        log("state=$phase, stepMs=$stepMs")
        val time = clock.currentTime()
        val hour = toHourOfDay(time)
        when (phase) {
            0 -> {
                landscapeController.setSceneName(season)
                phase = 1
            }
            1 -> {
                // Summer waits 2000 ms times DebugFlags.timeScale and then zooms; for other
                // seasons the limit is 0, so they move on as soon as any time has passed.
                if (stepMs > if (season == "summer") (2000 * DebugFlags.timeScale) else DebugFlags.timeScale * 0) {
                    if (season == "summer") {
                        zoomLandscape()
                    }
                    phase = 2
                    stepStartMs = Platform.nowMs()
                }
            }
            6 -> {
                if (stepMs < DebugFlags.timeScale * 1500.0) return
            }
            2 -> {
                // The clock speed, in minutes per second, depends on the current hour.
                val fastFactor = if (hour > 21f) 60f*13f else 60f*5f
                val slowFactor = if (hour > 21f) 60f else 60f*2f
                // Before 11 the factor runs from slowFactor at 6.5 to fastFactor at 10; at hour 8
                // those are 120 and 300. Between 11 and summerHour it slows back from 300 to 120.
                val factor = if (hour < 11f) Interpolation.map(hour, 6.5f, 10f, slowFactor, fastFactor)
                else if (hour < summerHour) Interpolation.map(hour, 11f, summerHour, fastFactor, slowFactor)
                else if (hour < autumnHour) Interpolation.map(hour, summerHour, autumnHour, 60f*15f, 60f)
                else if (hour < 21f) Interpolation.map(hour, autumnHour, 21f, 60f*2f, 60f*5f)
                else if (hour < 22f) Interpolation.map(hour, 21f, 22f, 60f*5f, 60f*4f)
                else if (hour < 23f) Interpolation.map(hour, 22f, 23f, 60f*4f, 60f*20f)
                else Interpolation.map(hour, 23f, winterHour, 60f*20f, 60f*5f)
                // factor is clock minutes per real second, so this gives clock ms for the frame;
                // for example, factor 300, deltaMs 16 and timeScale 1 give 288,000 ms, or 4.8
                // clock minutes.
                val delta = (factor * 60000L * deltaMs / 1000f / DebugFlags.timeScale).toLong()
                val newTime = time + delta
                val realHour = toHourOfDay(newTime)
                log("realHour=" + realHour)
                clock.time = newTime
                // Summer stops once it passes summerHour but keeps the overshoot; autumn and
                // winter clamp the clock to their target hour.
                if (season == "summer") {
                    if (realHour >= summerHour) phase = 7
                } else if (season == "autumn" && realHour >= autumnHour) {
                    phase = 7
                    clock.time = hourToTimestamp(autumnHour)
                } else if (season == "winter" && realHour >= winterHour) {
                    phase = 7
                    clock.time = hourToTimestamp(winterHour)
                }
                // update, sync and commitChanges push the new time into the moment model on every
                // frame of phase 2.
                clock.update()
                mm.sync()
                mm.commitChanges()
                log("realHour=" + realHour)
                // Phase 7 marks the season's target hour reached; phase 3 then waits to complete.
                if (phase == 7) {
                    phase = 3
                    stepStartMs = Platform.nowMs()
                }
            }
            3 -> {
                // The final wait is 2000 ms times timeScale, counted from the reset made when
                // phase 7 turned into 3.
                if (stepMs > 2000 * DebugFlags.timeScale) {
                    complete()
                }
            }
        }
        // For summer the finger stays hidden and the scene layer fades instead.
        val needFinger = season == "autumn" || season == "winter"

        log("trackId=$season")
        setChildVisible(yoStage, fingerImage, needFinger)

        if (needFinger) {
            val xy = Vector2()
            // The finger sits at 60% of the touch target's width and half its height, measured
            // from the target's local origin mapped to global coordinates.
            val global = touchTarget.localToGlobal(xy)
            fingerImage.setX(global.toArray()[0] + touchTarget.width*0.6f)
            fingerImage.setY(global.toArray()[1] + touchTarget.height*0.5f)
            val fingerAlpha = if (season == "summer") fingerAlphaSummer(sceneMs) else if (season == "autumn") fingerAlphaAutumn(sceneMs) else fingerAlphaDefault(sceneMs)
            fingerImage.setAlpha(fingerAlpha)
            // Scale grows as the finger fades: alpha 1 gives 1.5, and alpha 0 gives (1 + 0.4) *
            // 1.5 = 2.1.
            fingerImage.setScale((1f + 0.4f * (1f - fingerAlpha))*1.5f)
        }

        sceneModel.sceneLayer.setAlpha(if (season == "summer") sceneAlpha(sceneMs) else 1f)
    }

    override fun onUpdate(e: UpdateEvent) {
        super.onUpdate(e)
        // Each frame advances the phase machine by the ticker's frame delta.
        advancePhase(ticker.deltaMs())
    }

    override fun onStop() {
        // fingerImage is lateinit, so this relies on startSceneLoad having created it.
        setChildVisible(yoStage, fingerImage, false)
    }

    /**
     * Not wrapped at 24: a time of originMs + 13.5 h gives 13.5, and a time a day and a half later
     * gives 37.5.
     */
    private fun toHourOfDay(timeMs: Long): Float = (timeMs - originMs).toFloat() / (60 * 60 * 1000)

    private fun createTransform(scale: Float): LandscapeTransform {
        val tr = LandscapeTransform()
        // Example: width 1000, height 800, parallax 1 and scale 1.4 give pan ((500 − 460) × 1.4,
        // (800 − 750) × 1.4) = (56, 70).
        val ph = landscapeController.landscape().getParallax()
        tr.scale = scale
        val dx = -460.0f
        val dy = -750.0f
        val pan = Vector2(
            (landscapeController.width / 2f + dx * ph)*scale,
            (landscapeController.height + dy * ph)*scale)
        tr.setPan(pan)
        return tr
    }

    val yoStage: YoStage
        get() {
            val stage = landscapeController.requireStage()
            // The cast throws ClassCastException if the landscape stage is not a YoStage.
            return stage as YoStage
        }

    val touchTarget: TouchTarget
        get() {
            return sceneModel.controlsRoot.view().getTouchTarget()
        }

    override fun startSceneLoad(callback: () -> Unit) {
        val modelHolder = window.modelHolder
        val location = modelHolder.location
        val windowStage = checkNotNull(window.stage)
        val finger = windowStage.createSprite("finger")
        finger.setPivotX(72f)
        finger.setPivotY(7f)
        // The sprite is rotated -0.174532925 rad, about -10 degrees, around the pivot (72, 7).
        finger.setRotation(-0.174532925f)
        fingerImage = finger
        stepStartMs = Platform.nowMs()
        fingerVisible = false

        val moment = modelHolder.moment
        // Subtracting the pending location's UTC offset in ms, for example 10,800,000 for 3 hours,
        // makes the overridden clock show that wall time at the location.
        TimeUtils.setOverride((TimeUtils.date(2017, 4, 10, 6, 40, 0) - location.requirePendingInfo().utcOffsetHours()*3600000L).toLong())
        moment.sky.setFactor(1.0)
        val renderer = landscapeController.context.renderer
        renderer.setTransitionPresets(transitionPresets)
        val climate = when {
            season == "autumn" -> "autumn"
            season == "winter" -> "winter"
            else -> "summer"
        }
        // The global winter flags follow the season before loadLandscape, so they are already set
        // while the landscape loads.
        RenderFlags.winter = season == "winter"
        FarmSettings.winterMode.set(season == "winter")
        // A null scene name leaves sceneName as it is; applyVillageSetup runs once the landscape
        // is ready and carries the activation callback forward.
        loadLandscape("com.yowindow.village2", climate, null, { applyVillageSetup(this, moment, callback) })
    }


    private fun applyVillageSetup(scene: VillageSeasonScene, moment: MomentModel, callback: () -> Unit) {
        scene.landscapeController.landscape().setTransform(scene.createTransform(if (scene.season == "summer") summerZoom else otherZoom))
        // Landscape touch input is disabled so touches do not reach the landscape during the
        // scripted run.
        scene.landscapeController.landscape().touchRoot.get().input.eventHub().setEnabled(false)
        // The clock is frozen and its origin captured before any hour is set or compared.
        moment.clock.freeze()
        scene.originMs = moment.clock.originTime()
        // Autumn starts from summerHour and winter from autumnHour, so each season's run starts
        // where the previous season's target lies; summer keeps the clock's current hour.
        if (scene.season != "summer") moment.clock.setHour(if (scene.season == "autumn") scene.summerHour else if (scene.season == "winter") scene.autumnHour else scene.autumnHour)
        moment.commitChanges()
        // Phase resets to 0 so advancePhase starts over each time this setup runs.
        scene.phase = 0
        // The asset names depend on the season; callback reaches beginDeferred only after both
        // requests finish.
        scene.loadWeatherRequests(if (scene.season == "winter") "currentVillagePromoWinter" else "currentVillagePromo", if (scene.season == "winter") "forecastVillagePromoWinter" else "forecastVillagePromo", callback)
    }

}
