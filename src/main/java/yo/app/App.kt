package yo.app

import android.app.Application
import locale.LocaleInitTask
import locale.LocaleLoadTask
import locale.LocaleManager
import locale.LocaleSettings
import platform.AppContext

/** The start: the app context, then the locale loading. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
        LocaleManager.setResourceProvider(object : LocaleLoadTask.ResourceIdProvider() {
            // Locale ids are languages (LocaleSettings.toLocaleId).
            override fun resolveResourceId(localeId: String): Int? = mapOf("en" to R.raw.en, "ru" to R.raw.ru)[localeId]
        })
        // Set before start: the task clears it when it finishes.
        LocaleInitTask().also { LocaleSettings.initTask = it }.start()
    }
}
