package animation

import android.view.View

/** Fades a view in, from transparent to opaque. */
class FadeInAnimator(private val view: View) {
    private var duration = 300L

    fun setDuration(ms: Long) {
        duration = ms
    }

    fun start() {
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(duration).start()
    }
}
