/*
 * Loads one locale's JSON through a LocaleManager load task and stores the object in
 * LocaleSettings.
 */
package locale

import m5.JsonTask
import kotlinx.serialization.json.JsonObject

class LocaleJsonTask(private val localeId: String) : JsonTask(LocaleManager.createLoadTask(localeId)) {

    override fun applyJson(obj: JsonObject?) {
        // A null object makes checkNotNull throw rather than storing nothing.
        LocaleSettings.putLocaleJson(localeId, checkNotNull(obj))
    }
}
