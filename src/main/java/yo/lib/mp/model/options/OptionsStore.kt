package yo.lib.mp.model.options

import android.content.Context
import platform.AppContext
import rs.core.event.Signal

/** The user's options, kept in the app's preferences. Each write fires [onChange] with its key. */
class OptionsStore {
    @JvmField
    val onChange = Signal<Any?>()

    private val prefs by lazy { AppContext.context().getSharedPreferences("options", Context.MODE_PRIVATE) }

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun setBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
        onChange.dispatch(key)
    }
}
