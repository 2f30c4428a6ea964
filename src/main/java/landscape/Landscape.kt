package landscape

import android.graphics.Canvas
import android.graphics.Paint
import geom.Vector2
import java.util.function.Supplier
import ke.AppWindow
import rs.core.event.Signal
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeTransform

/**
 * A landscape shown in the window: its display [root] (on the stage while shown, over a backdrop
 * of the view's size), its view, camera transform and touch input. It is loading until it has
 * been attached and its attach work is done; subclasses create their actors or scene in
 * [onAttach] and animate them in [tick].
 */
open class Landscape(private val info: LandscapeInfo) {
    val root = Container()

    /** Fires once the landscape has loaded. */
    @JvmField
    val onLoaded = Signal<Any?>()
    private val touch = TouchRoot()
    val touchRoot = Supplier { touch }
    private val view = LandscapeView()
    private val animator = TransformAnimator(root)
    private var loading = true
    private var viewName = ""

    init {
        root.addChild(Backdrop())
    }

    fun getInfo(): LandscapeInfo = info

    fun getView(): LandscapeView = view

    fun isLoading(): Boolean = loading

    /** The camera preset (shot or scene name) last shown. */
    fun getViewName(): String = viewName

    open fun onAttach(window: AppWindow) {
        view.attach(window)
        window.renderThread().post {
            loading = false
            onLoaded.dispatch(this)
        }
    }

    open fun tick(dtMs: Long) {
        animator.tick(dtMs)
    }

    /** A tap on the landscape at the stage point [p]; true when one of its figures took it. */
    open fun onTap(p: Vector2): Boolean = false

    open fun dispose() {
        view.dispose()
        root.dispose()
    }

    /** Switches to the camera preset [name], then calls back once the landscape has loaded. */
    fun showView(name: String, callback: () -> Unit) {
        viewName = name
        if (loading) onLoaded.once { callback() } else callback()
    }

    fun animator(): TransformAnimator = animator

    /** Moves the camera to [t], scale changing at [speed] per millisecond. */
    fun animateTransform(t: LandscapeTransform, speed: Float) {
        val stage = root.stage ?: return
        animator.animate(t, stage.pixelWidth().toFloat(), stage.pixelHeight().toFloat(), speed)
    }

    fun setTransform(t: LandscapeTransform) {
        val stage = root.stage ?: return
        animator.animate(t, stage.pixelWidth().toFloat(), stage.pixelHeight().toFloat(), Float.POSITIVE_INFINITY)
    }

    /** How much the near layers move against the far ones; weights camera offsets. */
    fun getParallax(): Float = info.manifest.parallax

    /** The landscape's placeholder: the ground and sky as one solid shape the size of the view. */
    private class Backdrop : DisplayObject() {
        override fun drawPlaceholder(canvas: Canvas, paint: Paint) {
            val stage = stage ?: return
            paint.color = 0xff8fb8de.toInt()
            canvas.drawRect(0f, 0f, stage.pixelWidth().toFloat(), stage.pixelHeight().toFloat(), paint)
        }
    }
}
