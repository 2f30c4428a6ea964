package util

import android.os.Bundle

/** Writes saved state into a Bundle. */
object StateUtils {
    /** Puts each String, Int, Long or Boolean value; other values are left out. */
    fun saveMap(map: Map<String, Any?>, bundle: Bundle) {
        for ((key, value) in map) {
            when (value) {
                is String -> bundle.putString(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Boolean -> bundle.putBoolean(key, value)
            }
        }
    }
}
