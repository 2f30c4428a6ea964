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
        Locale.setDefault(Locale.forLanguageTag(shot.locale))
        val task = LocaleInitTask()
        LocaleSettings.initTask = task
        task.setOnFinishCallbackFun { Shots.load(shot, callback) }
        task.start()
    }

    /** Brings back the app's own language after shot locales were used. */
    fun restore() {
        Locale.setDefault(appLocale ?: return)
        appLocale = null
        LocaleInitTask().also { LocaleSettings.initTask = it }.start()
    }
}
