package yo.lib.mp.model

import location.LocationManager
import stubs.RemoteConfig
import yo.lib.mp.model.ad.AdModel
import yo.lib.mp.model.landscape.LandscapeManager
import yo.lib.mp.model.options.OptionsStore

/** The app's model root. Read it on the main thread, after the app has set up platform.AppContext. */
object YoModel {
    @JvmField
    val options = OptionsStore()

    /** The app's one location manager. */
    val locationManager: LocationManager by lazy { LocationManager() }

    @JvmField
    val landscapeManager = LandscapeManager()

    val remoteConfig: RemoteConfig by lazy { RemoteConfig().apply { fetch() } }

    @JvmField
    val ad = AdModel()
}
