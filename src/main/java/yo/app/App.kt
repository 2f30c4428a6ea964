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
            private val raw = mapOf("en" to R.raw.en, "ru" to R.raw.ru)

            override fun resolveResourceId(localeId: String): Int? = raw[localeId] ?: raw[LocaleSettings.languageOf(localeId)]
        })
        // Set before start: the task clears it when it finishes.
        LocaleInitTask().also { LocaleSettings.initTask = it }.start()
    }
}
