// Stand-in for the remote config service: its answer is the settings file remote_config.json
// (flat keys with true/false values), read on fetch(): the one in the app's files dir when there
// is one (a developer or a test puts it there), else src/main/assets/remote_config.json.
package stubs

import java.io.File
import json.JsonParser
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import platform.AppContext
import rs.core.event.SimpleSignal

/** Remote flags such as "show_radar_button". A key that is absent or not a boolean reads false. */
class RemoteConfig {
    /** Fires on the main thread after each fetch. */
    @JvmField
    val onChange = SimpleSignal()

    private var values = JsonObject(emptyMap())

    /** Loads the flags the service answers with, then tells the listeners. */
    fun fetch() {
        val context = AppContext.context()
        val file = File(context.filesDir, "remote_config.json")
        values = checkNotNull(JsonParser.parse(if (file.exists()) file.inputStream() else context.assets.open("remote_config.json")))
        onChange.dispatch()
    }

    fun getBoolean(key: String): Boolean = values[key]?.jsonPrimitive?.booleanOrNull ?: false
}
