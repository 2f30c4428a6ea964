/*
 * Keeps the application context; init must run before any context() call.
 */
package platform

import android.content.Context

object AppContext {
    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun context(): Context = appContext
}
