/*
 * Tracks which location is selected and mirrors it onto the thread owned by threadController.
 * Main-thread methods such as selectLocation and onLocationManagerChange resolve the id through
 * LocationManager and LocationInfoRegistry and compute the home flags and time value. They then
 * seal a LocationInfo snapshot and post everything to the controller thread. There onSelection,
 * applyManagerDelta and the listeners store the pending state and set flags on one PendingDelta.
 * publishDelta sends that delta through deltaEvents and then clears it. Once dispose sets the
 * disposed flag, tasks already posted do nothing, except that onSelection still runs its callback.
 */
package app.location

import config.Features
import i5.Platform
import rs.core.astro.SunMoonStateComputer
import rs.core.event.DeltaEvent
import rs.core.event.EventDispatcher
import rs.core.event.EventListener
import rs.core.event.RsEvent
import rs.core.mpLog
import rs.core.thread.ThreadController
import runtime.RsContext
import time.Astro
import weather.LocationLoader
import weather.WeatherDelta
import yo.core.options.Options

class LocationController(private val locationManager: LocationManager, @JvmField val clientItem: String) {
    @JvmField
    val deltaEvents = EventDispatcher()
    @JvmField
    val clientKey = clientItem
    /**
     * This is resolved once at construction and throws if RsContext has no thread controller, so
     * RsContext must be ready before a controller is built.
     */
    private val threadController: ThreadController =
        RsContext.threadController() ?: throw NullPointerException("threadController is null")
    @JvmField
    val locationLoader: LocationLoader = LocationLoader(this)

    /**
     * selectedId and mainInfo belong to the main thread, and their getters assert
     * RsContext.mainThread().
     */
    private var selectedId: String? = null
    private var mainInfo: LocationInfo? = null
    private var overrideId: String? = null
    /**
     * The fields from here down to updating are written only on the controller thread, inside
     * posted tasks or reset(), and their getters assert threadController.
     */
    private var resolvedIdPending: String? = null
    private var homeFlag: Boolean = false
    private var pendingInfo: LocationInfo? = null
    private var homeSelected: Boolean = false
    private var weatherPending: Boolean = false
    private var firstRun: Boolean = false
    private var pendingLocationId: String? = null
    private var updating: Boolean = false
    private var timeValue: Float = 0f
    private var disposed: Boolean = false
    /**
     * Flags build up here until publishDelta sends them. A null value means there is nothing to
     * publish.
     */
    private var pendingDelta: PendingDelta? = null
    /**
     * This makes sure managerListener is added to locationManager.events at most once, on the
     * first selectLocation whose id differs from the current one.
     */
    private var registered: Boolean = false

    /**
     * The computer is shared, and isSunUpAt calls setTime on it before each compute.
     */
    val sunMoonStateComputer: SunMoonStateComputer by lazy { SunMoonStateComputer() }

    /**
     * The stored overrideId is used only while updating is true and it is non-null. Otherwise the
     * value comes from the next info of pendingInfo, and is null when either of them is missing.
     */
    fun getOverrideId(): String? {
        threadController.assertMain()
        return when {
            isUpdating() && overrideId != null -> overrideId
            else -> getPendingInfo()?.next?.overrideId
        }
    }

    /**
     * infoChanged is published at once rather than waiting for a later change.
     */
    private fun markDirty() {
        threadController.assertMain()
        getPendingDelta().infoChanged = true
        publishDelta()
    }

    fun getThreadController(): ThreadController = threadController

    fun getTimeValue(): Float = timeValue

    fun isWeatherPending(): Boolean = weatherPending

    fun isHomeFlag(): Boolean = homeFlag

    fun isUpdating(): Boolean {
        threadController.assertMain()
        return updating
    }

    fun isHomeSelected(): Boolean {
        RsContext.mainThread().assertMain()
        return homeSelected
    }

    fun isSunUpAt(time: Long): Boolean {
        threadController.assertMain()
        // With no pending info or no position the sun counts as down. An altitude of exactly 0.0
        // also returns false.
        val pos = getPendingInfo()?.position ?: return false
        sunMoonStateComputer.setTime(time)
        return sunMoonStateComputer.compute(pos).altitude > 0.0
    }

    fun isFirstRun(): Boolean {
        threadController.assertMain()
        return firstRun
    }

    fun switchLocation(locationId: String) {
        switchLocationAsync(locationId) { }
    }

    fun switchLocationAsync(locationId: String, glCallback: () -> Unit) {
        // The selection runs later on the main thread. glCallback itself is run on the controller
        // thread, either directly or from onSelection.
        RsContext.mainThread().post { selectLocation(locationId, glCallback) }
    }

    fun selectLocation(locationId: String, glCallback: () -> Unit) {
        RsContext.mainThread().assertMain()
        val normalizedId = LocationIds.normalize(locationId)
        // Ids are compared after normalizing, so re-selecting the current location only posts the
        // callback and does not reload.
        if (getLocationId() == normalizedId) {
            threadController.post(glCallback)
            return
        }

        // selectedId changes before resolveId or the completeness check can throw, so those
        // failures leave the new id in place.
        setSelectedId(normalizedId)
        if (!registered) {
            registered = true
            locationManager.events.add(managerListener)
        }

        val resolvedId = locationManager.resolveId(getLocationId()) ?: throw RuntimeException("resolvedId is null")
        val loadedInfo = LocationInfoRegistry.find(resolvedId)
        // Home counts as selected only when the id is "#home" and the manager, the feature flag
        // and the platform all allow it.
        val isHomeSelected = getLocationId() == "#home" && locationManager.isHomeEnabled() && Features.isHomeFeatureOn() && Platform.isSupported()
        homeSelected = isHomeSelected
        // wasFirstRun is true while the manager has no current home.
        val wasFirstRun = locationManager.getCurrentHome() == null
        val originalId = locationManager.selected.locationId

        if (loadedInfo != null && !loadedInfo.isComplete()) {
            throw IllegalStateException("Location.select(), mainInfo is incomplete, id=$resolvedId, skipped")
        }

        // The listener moves from the old info to the new one, so only the current mainInfo
        // reports changes.
        getMainInfo()?.listeners?.remove(locationListener)
        mainInfo = loadedInfo
        getMainInfo()?.listeners?.add(locationListener)

        val shouldShowHome = isHomeLocation(checkNotNull(getLocationId()))
        // For example, if loadedInfo.id equals locationManager.getHomeId(), the location is
        // flagged as home even though its id is not "#home".
        val homeFlag = loadedInfo != null && (loadedInfo.id == "#home" || loadedInfo.id == locationManager.getHomeId())
        // The default astro time is used when home time is shown or no info was found.
        val timeValue = if (shouldShowHome || loadedInfo == null) Astro.getDefaultTime() else loadedInfo.getTimeValue()
        // The controller thread gets its own sealed snapshot unless it is the current thread
        val sentInfo = if (threadController.isCurrentThread()) loadedInfo else loadedInfo?.unsealedCopy()
        sentInfo?.seal()

        threadController.post {
            onSelection(glCallback, locationId, homeFlag, resolvedId, shouldShowHome, timeValue, sentInfo, isHomeSelected, wasFirstRun, originalId)
        }
        locationLoader.load()
    }

    private fun onSelection(
        glCallback: () -> Unit,
        locationId: String,
        homeFlag: Boolean,
        resolvedId: String,
        shouldShowHome: Boolean,
        timeValue: Float,
        mainInfo: LocationInfo?,
        isHomeSelected: Boolean,
        wasFirstRun: Boolean,
        originalId: String?
    ) {
        // The callback still runs after disposal, so the caller is notified either way.
        if (isDisposed()) {
            glCallback()
            return
        }
        // This compares the raw locationId passed to selectLocation, not the normalized one, with
        // the one stored by the previous onSelection.
        if (getPendingLocationId() == locationId) {
            glCallback()
            return
        }
        pendingLocationId = locationId
        this.homeFlag = homeFlag
        resolvedIdPending = resolvedId
        weatherPending = shouldShowHome
        this.timeValue = timeValue
        // The has() check keeps repeated selections from adding weatherListener twice.
        if (!locationLoader.events().has(weatherListener)) {
            locationLoader.events().add(weatherListener)
        }
        // With no info, pendingInfo keeps whatever it held before.
        if (mainInfo != null) {
            // A fresh LocationInfo wraps the sealed snapshot as its override instead of storing
            // the snapshot itself.
            val pendingCopy = LocationInfo(LocationInfoData())
            pendingCopy.setOverride(mainInfo)
            pendingInfo = pendingCopy
        }
        updating = isHomeSelected
        firstRun = wasFirstRun
        overrideId = originalId
        getPendingDelta().locationChanged = true
        getPendingDelta().idChanged = true
        // The delta is published before glCallback, so deltaEvents listeners see the change first.
        publishDelta()
        glCallback()
    }

    /**
     * Only controller-side selection state is cleared. selectedId stays, so selecting the same id
     * afterwards still returns early in selectLocation, while homeFlag, weatherPending and
     * timeValue keep their values.
     */
    fun reset() {
        threadController.assertMain()
        pendingLocationId = null
        resolvedIdPending = null
        if (getPendingInfo() != null) {
            pendingInfo = null
        }
        if (locationLoader.events().has(weatherListener)) {
            locationLoader.events().remove(weatherListener)
        }
        updating = false
        firstRun = false
        overrideId = null
        getPendingDelta().locationChanged = true
        getPendingDelta().idChanged = true
        publishDelta()
    }

    /**
     * These require helpers throw IllegalStateException instead of returning null.
     */
    fun requirePendingLocationId(): String {
        return getPendingLocationId() ?: throw IllegalStateException("Required value was null.")
    }

    fun requirePendingInfo(): LocationInfo {
        return getPendingInfo() ?: throw IllegalStateException("Required value was null.")
    }

    fun getPendingNextInfo(): LocationInfo? {
        return getPendingInfo()?.next
    }

    fun requireMainInfo(): LocationInfo {
        return getMainInfo() ?: throw IllegalStateException("Required value was null.")
    }

    fun setWeatherPending(value: Boolean) {
        weatherPending = value
    }

    fun setHomeFlag(value: Boolean) {
        homeFlag = value
    }

    fun setTimeValue(value: Float) {
        timeValue = value
    }

    /**
     * pendingDelta is cleared before dispatch, so flags set by listeners during dispatch go into a
     * new delta. With nothing pending the call does nothing.
     */
    fun publishDelta() {
        threadController.assertMain()
        val delta = pendingDelta ?: return
        val event = DeltaEvent(RsEvent.changeType(), delta)
        pendingDelta = null
        deltaEvents.dispatch(event)
    }

    /**
     * disposed is set first so queued tasks return early. The manager and info listeners are
     * removed later, on the main thread.
     */
    fun dispose() {
        threadController.assertMain()
        disposed = true
        locationLoader.events().remove(weatherListener)
        locationLoader.dispose()
        RsContext.mainThread().post { unregisterListeners() }
    }

    fun isDisposed(): Boolean = disposed

    fun getPendingDelta(): PendingDelta {
        return pendingDelta ?: PendingDelta().also { pendingDelta = it }
    }

    fun getPendingLocationId(): String? {
        threadController.assertMain()
        return pendingLocationId
    }

    fun getPendingInfo(): LocationInfo? {
        threadController.assertMain()
        return pendingInfo
    }

    fun getLocationManager(): LocationManager = locationManager

    fun getLocationId(): String? {
        RsContext.mainThread().assertMain()
        return selectedId
    }

    fun getMainInfo(): LocationInfo? {
        RsContext.mainThread().assertMain()
        return mainInfo
    }

    /**
     * The id of mainInfo is preferred, and the resolved selectedId is the fallback when no info is
     * loaded.
     */
    fun getCurrentId(): String? {
        RsContext.mainThread().assertMain()
        return if (getMainInfo() == null) {
            locationManager.resolveId(getLocationId())
        } else {
            getMainInfo()?.id
        }
    }

    fun getResolvedIdPending(): String? {
        threadController.assertMain()
        return resolvedIdPending
    }

    private fun setSelectedId(value: String?) {
        // A null value fails checkNotNull with IllegalStateException. Ids that LocationIds.clean
        // reduces to an empty string fail require with IllegalArgumentException.
        checkNotNull(value)
        require(LocationIds.clean(value) != "")
        selectedId = value
    }

    private fun isHomeLocation(locationId: String): Boolean {
        RsContext.mainThread().assertMain()
        // For "#home" this is true only when the resolved info exists and is enabled, and
        // homeTimeEnabled is not false. If resolveId returns null it throws.
        val resolvedId = locationManager.resolveId(locationId) ?: throw IllegalStateException("Required value was null.")
        val info = LocationInfoRegistry.find(resolvedId)
        return locationId == "#home" && info != null && info.isEnabled() &&
            (Options.homeTimeEnabled != false || Options.homeTimeEnabled == true)
    }

    private val locationListener = object : EventListener<RsEvent> {
        override fun onEvent(value: RsEvent) {
            RsContext.mainThread().assertMain()
            // The event is cast before the disposed check, so a delta that is not a
            // LocationInfoDelta throws even after disposal.
            val delta = (value as DeltaEvent).delta as LocationInfoDelta
            if (isDisposed()) return
            val mainInfo = getMainInfo() ?: throw IllegalStateException("myMainInfo is null")
            // timeValue is written here on the main thread, not inside the posted task.
            timeValue = mainInfo.getTimeValue()
            val info = if (threadController.isCurrentThread()) mainInfo else mainInfo.unsealedCopy()
            info.seal()
            threadController.post { onLocationChange(info) }
            // The loader gets the same delta right after the snapshot is posted.
            locationLoader.applyDelta(delta)
        }
    }

    private fun onLocationChange(mainInfo: LocationInfo) {
        if (isDisposed()) return
        // The override is replaced only when a different object arrives. infoChanged is marked
        // either way.
        if (getPendingInfo() != mainInfo) {
            getPendingInfo()?.setOverride(mainInfo)
        }
        markDirty()
    }

    private val managerListener = object : EventListener<DeltaEvent> {
        override fun onEvent(value: DeltaEvent) {
            onLocationManagerChange(value)
        }
    }

    private fun onLocationManagerChange(event: DeltaEvent) {
        RsContext.mainThread().assertMain()
        if (isDisposed()) return
        val delta = event.delta as LocationManagerDelta
        val currentId = getLocationId()
        mpLog("Location.onLocationManagerChange(), eventDelta...\n$delta, id=$currentId")
        // Deltas that change neither home nor location are logged and then ignored.
        if (!delta.isHomeChanged && !delta.isLocationChanged) return

        val resolvedId = checkNotNull(locationManager.resolveId(getLocationId()))
        // A resolved id with no registry entry throws IllegalStateException through error().
        val mainInfo = LocationInfoRegistry.find(resolvedId) ?: error("LocationInfo not found, id=$resolvedId")
        if (getMainInfo() != mainInfo) {
            getMainInfo()?.listeners?.remove(locationListener)
            mainInfo.listeners.add(locationListener)
            this@LocationController.mainInfo = mainInfo
        }

        // Unlike selectLocation, this check skips the feature and platform conditions.
        val isHomeSelected = getLocationId() == "#home" && locationManager.isHomeEnabled()
        homeSelected = isHomeSelected
        val originalId = locationManager.selected.locationId
        val isFirstRun = locationManager.getCurrentHome() == null
        val shouldShowHome = isHomeLocation(checkNotNull(getLocationId()))
        val timeValue = if (shouldShowHome) Astro.getDefaultTime() else mainInfo.getTimeValue()
        val homeFlag = mainInfo.id == "#home" || mainInfo.id == locationManager.getHomeId()
        val sentInfo = if (threadController.isCurrentThread()) mainInfo else mainInfo.unsealedCopy()
        sentInfo.seal()

        threadController.post {
            applyManagerDelta(
                resolvedId,
                shouldShowHome,
                timeValue,
                sentInfo,
                isHomeSelected,
                homeFlag,
                isFirstRun,
                originalId,
                delta
            )
        }
        locationLoader.load()
    }

    /**
     * Unlike onSelection, this always replaces pendingInfo and leaves pendingLocationId alone. It
     * copies homeChanged and locationChanged from the manager delta instead of setting idChanged.
     */
    private fun applyManagerDelta(
        resolvedId: String,
        shouldShowHome: Boolean,
        timeValue: Float,
        mainInfo: LocationInfo,
        isHomeSelected: Boolean,
        homeFlag: Boolean,
        isFirstRun: Boolean,
        originalId: String?,
        delta: LocationManagerDelta
    ) {
        if (isDisposed()) return
        weatherPending = shouldShowHome
        this@LocationController.timeValue = timeValue
        this@LocationController.homeFlag = homeFlag
        resolvedIdPending = resolvedId
        val pendingCopy = LocationInfo(LocationInfoData())
        pendingCopy.setOverride(mainInfo)
        pendingInfo = pendingCopy
        updating = isHomeSelected
        overrideId = originalId
        firstRun = isFirstRun
        getPendingDelta().homeChanged = delta.isHomeChanged
        getPendingDelta().locationChanged = delta.isLocationChanged
        publishDelta()
    }

    /**
     * Weather deltas from the loader are merged into the pending delta and published immediately.
     */
    private val weatherListener = object : EventListener<RsEvent> {
        override fun onEvent(value: RsEvent) {
            threadController.assertMain()
            var weatherDelta = (value as DeltaEvent).delta as WeatherDelta
            // A second weather change before publishing collapses into a full update
            if (getPendingDelta().weather != null) {
                weatherDelta = WeatherDelta()
                weatherDelta.all = true
            }
            getPendingDelta().weather = weatherDelta
            publishDelta()
        }
    }

    /**
     * This runs on the main thread after dispose. managerListener is removed only if
     * selectLocation ever added it.
     */
    private fun unregisterListeners() {
        getMainInfo()?.listeners?.remove(locationListener)
        if (registered) {
            locationManager.events.remove(managerListener)
        }
    }
}
