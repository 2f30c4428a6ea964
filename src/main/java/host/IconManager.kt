package host

import android.graphics.BitmapFactory
import platform.AppContext
import ui.Icon

/**
 * Hands out icons by id from the images assets/icons/<id>.png; each call gives a new icon object,
 * so one id can show in many places.
 */
class IconManager {
    fun findIcon(id: String): Icon? {
        val assets = AppContext.context().assets
        if ("$id.png" !in assets.list("icons").orEmpty()) return null
        return assets.open("icons/$id.png").use { Icon(id, BitmapFactory.decodeStream(it)) }
    }

    fun getIcon(id: String): Icon = checkNotNull(findIcon(id)) { "unknown icon $id" }
}
