package util

import android.os.Bundle

/** Writes saved state into a Bundle. */
object StateUtils {
    /** Puts each String value (the only kind the app's saved states and arguments hold). */
    fun saveMap(map: Map<String, Any?>, bundle: Bundle) {
        for ((key, value) in map) if (value is String) bundle.putString(key, value)
    }
}
