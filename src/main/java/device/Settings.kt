/*
 * Answers from the app context: a tablet is a boolean resource, and a TV is a UI mode.
 */
package device

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import platform.AppContext

/** What kind of device the app runs on. */
object Settings {
    fun isTablet(): Boolean = AppContext.context().resources.getBoolean(yo.app.R.bool.is_tablet)

    fun isTv(): Boolean {
        // A TV is a device whose current UI mode type, as UiModeManager reports it, is television.
        val ui = AppContext.context().getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return ui.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }
}
