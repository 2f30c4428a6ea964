/*
 * Picks the device locale, falls back to English when its language is unsupported, and queues the
 * locale JSON loads; on finish it stores the locale ID and announces it before doAfterFinish
 * clears LocaleSettings.initTask.
 */
package locale

import debug.DebugFlags
import rs.core.info
import rs.core.task.TaskEvent
import rs.core.task.TaskGroup

class LocaleInitTask : TaskGroup() {

    private lateinit var localeId: String
    private var language: String? = null
    override fun doAfterFinish() {
        LocaleSettings.initTask = null
    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        LocaleSettings.setLocaleId(localeId)
        LocaleSettings.notifyLocaleLoaded(localeId)
    }

    override fun doInit() {
        localeId = LocaleManager.currentLocaleId()
        language = LocaleSettings.languageOf(localeId)
        val languages = ArrayList(listOf(*LocaleSettings.supportedLanguages()))
        // Fall back to English when the language is not supported
        if (languages.indexOf(language) == -1) {
            localeId = "en"
            language = "en"
        }
        add(LocaleJsonTask("en"))
        if (!DebugFlags.silent) {
            info("locale lang=$language")
        }
        // The English task is always added, so a second load is only needed for another language;
        // for example "de" adds loads for "en" and "de", while "en" adds just one.
        if (language != null && language != "en") {
            add(LocaleJsonTask(localeId))
        }
    }
}
