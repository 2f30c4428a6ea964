package app.shots

import java.util.Locale
import locale.LocaleInitTask
import locale.LocaleSettings

/** The store locales that get screenshots: the app's languages. */
object ShotLocales {
    val locales: List<Shots.Shot> = LocaleSettings.supportedLanguages().map { Shots.register(it) }

    /** The app's own language, kept while a shot locale is in use. */
    private var appLocale: Locale? = null

    /** Switches the app's language to the shot's locale and loads its shot strings, then calls back. */
    fun loadLocale(shot: Shots.Shot, callback: () -> Unit) {
        if (appLocale == null) appLocale = Locale.getDefault()
        switchTo(Locale.forLanguageTag(shot.locale)) { Shots.load(shot, callback) }
    }

    /** Brings back the app's own language after shot locales were used. */
    fun restore() {
        switchTo(appLocale ?: return) {}
        appLocale = null
    }

    /** Makes [locale] the app's language and loads its strings, then calls back. */
    private fun switchTo(locale: Locale, callback: () -> Unit) {
        Locale.setDefault(locale)
        val task = LocaleInitTask()
        LocaleSettings.initTask = task
        task.setOnFinishCallbackFun { callback() }
        task.start()
    }
}
