package app.location

import m9.MomentModel
import rs.core.event.EventListener
import rs.core.event.ValueEvent
import weather.WeatherDelta

/**
 * The window's location and moment. The location follows the manager's selection until it is
 * disposed; invalidate() then apply() (on the controller thread) re-push the location and its
 * weather to the view.
 */
class LocationHolder(private val manager: LocationManager) {
    @JvmField
    val location = LocationController(manager, "main")
    @JvmField
    val moment = MomentModel(location)
    private var followedId: String? = null
    private var invalid = false
    private val selectionListener = object : EventListener<ValueEvent> {
        override fun onEvent(value: ValueEvent) {
            if (location.isDisposed()) manager.onChange.remove(this) else follow()
        }
    }

    init {
        follow()
        manager.onChange.add(selectionListener)
    }

    private fun follow() {
        val id = manager.getSelectedId() ?: return
        if (id == followedId) return
        followedId = id
        location.switchLocation(id)
    }

    fun invalidate() {
        invalid = true
    }

    fun apply() {
        if (!invalid) return
        invalid = false
        val delta = location.getPendingDelta()
        delta.infoChanged = true
        delta.weather = WeatherDelta().also { it.all = true }
        location.publishDelta()
    }
}
