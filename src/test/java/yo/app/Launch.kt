package yo.app

import android.os.Looper
import app.controller.MainFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import util.Seeds
import java.time.Duration

/** Starts the app the way the start does, with its random draws repeatable from [seed], and runs its main Looper. */
object Launch {
    fun main(seed: Long = 1): MainFragment {
        Seeds.fixed = seed
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(500)
        return activity.supportFragmentManager.findFragmentByTag("main") as MainFragment
    }

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
