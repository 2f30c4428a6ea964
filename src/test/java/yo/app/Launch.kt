package yo.app

import android.os.Looper
import app.controller.MainFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app the way the start does, and runs its main Looper. */
object Launch {
    fun main(): MainFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(500)
        return activity.supportFragmentManager.findFragmentByTag("main") as MainFragment
    }

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
