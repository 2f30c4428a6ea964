package ke

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import dc.YoStage
import kotlin.math.hypot

/**
 * The window's Android view: the renderer draws the stage on it; a tap (a touch that ends near
 * where it began) goes to the screen at its point.
 */
@SuppressLint("ViewConstructor")
class SceneView(context: Context, private val window: AppWindow) : View(context) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    fun stage(): YoStage = window.stage

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        window.stage.setPixelSize(w, h)
        window.stage.renderer.setSize(w.toFloat(), h.toFloat())
        window.screen.layout()
    }

    override fun onDraw(canvas: Canvas) {
        window.stage.renderer.render(window.stage, canvas)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
            }
            MotionEvent.ACTION_UP -> if (hypot(e.x - downX, e.y - downY) <= touchSlop) window.screen.tap(e.x, e.y)
        }
        return true
    }
}
