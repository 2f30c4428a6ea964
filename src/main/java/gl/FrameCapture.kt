package gl

import android.graphics.Bitmap
import android.graphics.Canvas
import dc.YoStage

/** Reads pixels of the current frame: the renderer draws the shown stage into a new bitmap. */
object FrameCapture {
    private var stage: YoStage? = null

    /** The stage whose frames are captured; set while a window shows it. */
    fun setStage(value: YoStage?) {
        stage = value
    }

    /** The w x h pixels at (x, y) of the frame. */
    fun capture(x: Int, y: Int, w: Int, h: Int): Bitmap {
        val stage = checkNotNull(stage) { "no stage is shown" }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.translate(-x.toFloat(), -y.toFloat())
        stage.renderer.render(stage, canvas)
        return bitmap
    }
}
