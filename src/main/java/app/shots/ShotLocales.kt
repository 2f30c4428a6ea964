package app.shots

import java.util.Locale
import locale.LocaleInitTask
import locale.LocaleSettings

/** The store locales that get screenshots: the app's languages. */
object ShotLocales {
    val locales: List<Shots.Shot> = LocaleSettings.supportedLanguages().map { Shots.register(it) }

    /** Switches the app's language to the shot's locale and loads its shot strings, then calls back. */
    fun loadLocale(shot: Shots.Shot, callback: () -> Unit) {
        Locale.setDefault(Locale.forLanguageTag(shot.locale))
        val task = LocaleInitTask()
        LocaleSettings.initTask = task
        task.setOnFinishCallbackFun { Shots.load(shot, callback) }
        task.start()
    }
}
