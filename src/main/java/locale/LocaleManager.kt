/*
 * Builds the current locale ID from the default Locale and creates load tasks with the stored
 * provider. That provider is captured when the task is created, so setResourceProvider must be
 * called first.
 */
package locale

import rs.core.file.FileTask
import java.util.Locale

object LocaleManager {

    private var resourceProvider :LocaleLoadTask.ResourceIdProvider?= null

    fun currentLocaleId(): String {
        val locale = Locale.getDefault()
        return LocaleSettings.toLocaleId(locale.language, locale.country)
    }

    fun createLoadTask(localeId: String): FileTask {
        return LocaleLoadTask(localeId, resourceProvider)
    }

    fun setResourceProvider(provider: LocaleLoadTask.ResourceIdProvider?) {
        resourceProvider = provider
    }
}
