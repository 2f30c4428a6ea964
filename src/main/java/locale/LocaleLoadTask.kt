/*
 * Maps a locale ID to a raw resource ID through the provider, parses that resource as JSON and
 * finishes with the result. A missing provider or unknown locale ends the task with an RsError
 * instead.
 */
package locale

import json.JsonParser
import rs.core.RsError
import rs.core.file.FileTask
import rs.core.severe
import platform.AppContext

class LocaleLoadTask(private val localeId: String, private val resourceProvider: ResourceIdProvider?) : FileTask() {

    abstract class ResourceIdProvider {
        /**
         * Returning null means no resource exists for this locale, which doRun turns into an error
         * finish.
         */
        abstract fun resolveResourceId(localeId: String): Int?
    }

    public override fun doRun() {
        val provider = resourceProvider
        if (provider == null) {
            errorFinish(RsError("Resoure provider missing"))
            return
        }
        val localeResId = provider.resolveResourceId(localeId)
        if (localeResId == null) {
            severe("locale not found, locale=$localeId")
            errorFinish(RsError("Locale not found: $localeId"))
            return
        }
        val inputStream = AppContext.context().resources.openRawResource(localeResId)
        val json = JsonParser.parse(inputStream)
        finishWithData(json)
    }
}
