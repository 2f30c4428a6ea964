package view

import app.location.LocationHolder
import host.ShotWindow
import location.Location
import yo.lib.mp.model.YoModel

/**
 * The main view's model: the selected location, with the weather the window shows, and the
 * window's location and moment.
 */
class MainModel(private val holder: LocationHolder) : ShotWindow.Model {
    fun getLocation(): Location =
        Location(checkNotNull(YoModel.locationManager.getSelectedId()), holder.location.locationLoader.weather)

    override fun getLocationHolder(): LocationHolder = holder
}
