package util

import android.os.Bundle

/** Reads saved state back out of a Bundle. */
object BundleUtils {
    @Suppress("DEPRECATION")
    fun loadMap(bundle: Bundle): Map<String, Any?> = bundle.keySet().associateWith { bundle.get(it) }

    fun loadString(bundle: Bundle, key: String): String? = bundle.getString(key)
}
