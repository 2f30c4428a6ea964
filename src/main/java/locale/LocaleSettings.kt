package locale

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import rs.core.event.Signal

/**
 * The app's translations: one flat key -> text map per loaded locale. A key missing from the
 * current locale falls back to English, then to the key itself.
 */
object LocaleSettings {
    private val strings = HashMap<String, Map<String, String>>()
    private var localeId = "en"

    /** The running LocaleInitTask; it clears this when it finishes. */
    var initTask: LocaleInitTask? = null

    /** Dispatches the locale id once its strings are loaded, so the UI can translate again. */
    val onLocaleLoaded = Signal<String>()

    fun translate(key: String): String = strings[localeId]?.get(key) ?: strings["en"]?.get(key) ?: key

    fun getString(key: String): String = translate(key)

    fun setLocaleId(id: String) {
        localeId = id
    }

    fun notifyLocaleLoaded(id: String) = onLocaleLoaded.dispatch(id)

    fun languageOf(localeId: String): String? = localeId.split('_', '-')[0].lowercase().ifBlank { null }

    /** The languages that have a raw JSON resource. */
    fun supportedLanguages(): Array<String> = arrayOf("en", "ru")

    /** The app ships one file per language, so the id is the language alone. */
    fun toLocaleId(language: String, country: String): String = language.lowercase()

    fun putLocaleJson(localeId: String, json: JsonObject) {
        strings[localeId] = json.mapValues { it.value.jsonPrimitive.content }
    }

    fun getLanguage(): String = languageOf(localeId) ?: "en"
}
