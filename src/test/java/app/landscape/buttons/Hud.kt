package app.landscape.buttons

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import app.controller.MainFragment
import geom.Vector2
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import ui.Control
import ui.Icon
import yo.app.Launch

fun tree(o: DisplayObject): List<DisplayObject> = listOf(o) + ((o as? Container)?.children?.flatMap(::tree) ?: listOf())

/** The one [T] on the window's stage. */
inline fun <reified T> MainFragment.hud(): T = tree(window.stage).filterIsInstance<T>().single()

/** Taps the middle of [c] on the landscape view; the screen that the tap opened, if any. */
fun MainFragment.tap(c: Control): Intent? {
    val p = c.localToGlobal(Vector2(c.getWidth() / 2, c.getHeight() / 2))
    for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
        window.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, a, p.x(), p.y(), 0))
    Launch.idle(50)
    return shadowOf(requireActivity()).nextStartedActivity
}

fun Control.icon() = children.filterIsInstance<Icon>().single().id

/** The RGB colour that [draw] leaves in the paint. */
fun color(draw: (Canvas, Paint) -> Unit) = Paint().also { draw(Canvas(), it) }.color and 0xffffff
