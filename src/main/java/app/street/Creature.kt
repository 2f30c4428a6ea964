package app.street

import android.graphics.Canvas
import android.graphics.Paint
import rs.lib.mp.pixi.DisplayObject
import util.DirectionUtil

/** A figure on the street: its feet at (x, y); unless paused it walks at speed units/s its way. */
class Creature(@JvmField val width: Float, private val height: Float, private val direction: Int, private val speed: Float) : DisplayObject() {
    private var paused = false
    var isExited = false
        private set

    /** 2 = facing right, 1 = left. */
    fun getDirection(): Int = direction

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    /** The creature has left the street: it stops and is no longer shown. */
    fun exited() {
        isExited = true
        isVisible = false
    }

    fun tick(dtMs: Long) {
        if (!paused && !isExited) x += DirectionUtil.toSign(direction) * speed * dtMs / 1000f
    }

    override fun drawPlaceholder(canvas: Canvas, paint: Paint) {
        paint.color = 0xff6a4c93.toInt()
        canvas.drawRect(-width / 2, -height, width / 2, 0f, paint)
    }
}
