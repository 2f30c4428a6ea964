package yo.lib.mp.model.landscape

import android.content.Context
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import platform.AppContext

/**
 * A landscape's description: its id, its manifest, and the custom JSON its scenes keep across
 * runs. Setting the JSON stages it; [apply] saves it in the app's preferences.
 */
class LandscapeInfo(val id: String, val manifest: LandscapeManifest) {
    private var customJson: JsonObject? = prefs().getString(id, null)?.let { Json.parseToJsonElement(it).jsonObject }

    fun getCustomJson(): JsonObject? = customJson

    fun setCustomJson(json: JsonObject?) {
        customJson = json
    }

    fun apply() {
        prefs().edit().putString(id, customJson?.toString()).apply()
    }

    private fun prefs() = AppContext.context().getSharedPreferences("landscape_custom", Context.MODE_PRIVATE)
}
