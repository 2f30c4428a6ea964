package symbol

import android.graphics.Color
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.Rectangle
import sprite.SpriteAsset
import sprite.SpriteImage
import street.StreetLife
import kotlin.math.max

/**
 * A figure of the street life, drawn at scale: its asset's picture (body) over a shadow, both in
 * content, with an optional label. It is built when it first joins a stage. Its picture runs
 * through FRAMES frames (frame 1 is lifted 2 units); its timer counts its time on the street and
 * it leaves at LIFE_MS.
 */
open class StreetLifeSymbol(val life: StreetLife, name: String, scale: Float) : Container() {
    var asset: SpriteAsset? = null
    var colorScheme: FloatArray? = null
    var width = 0f
    var height = 0f
    /** Where taps hit, in this symbol's coordinates. */
    var hitRect: Rectangle? = null
    var body: DisplayObject? = null
        private set
    var shadow: DisplayObject? = null
        private set
    val content = Container()
    var frameIndex = 0
        private set
    private var frameTime = 0L
    private var timer = 0L
    private var minSize = 0f
    private var anchorY = 0f
    private var pictureHeight = 0f

    init {
        this.name = name
        this.scale = scale
        addChild(content)
    }

    protected open fun onPrepare() {}

    protected open fun addBabyLabel() {}

    protected open fun doDispose() {
        life.symbols.remove(this)
    }

    protected open fun doTap(e: InteractionEvent) {}

    /** The picture's size is at least this many units on its longer side. */
    fun setMinSize(size: Float) {
        minSize = size
    }

    /** The picture's feet sit this many units below the symbol's origin. */
    fun setAnchorY(y: Float) {
        anchorY = y
    }

    fun addLabel(text: String, scale: Float) {
        val label = SymbolLabel(text)
        label.scale = scale
        label.y = anchorY - pictureHeight - 10f
        addChild(label)
    }

    /** A tap at (e.x, e.y) reaches doTap when it falls in hitRect. */
    fun tap(e: InteractionEvent): Boolean {
        if (hitRect?.contains(e.x, e.y) != true) return false
        doTap(e)
        return true
    }

    open fun tick(delta: Long) {
        frameTime += delta
        frameIndex = ((frameTime / FRAME_MS) % FRAMES).toInt()
        body?.y = anchorY - 2f * frameIndex
    }

    fun advanceTimer(delta: Long) {
        timer += delta
        if (timer >= LIFE_MS) dispose()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        if (body != null) return
        val a = asset ?: return
        onPrepare()
        val k = max(1f, minSize / max(a.width, a.height))
        val m = colorScheme ?: floatArrayOf(1f, 1f, 1f)
        val color = Color.rgb((120 * m[0]).toInt(), (140 * m[1]).toInt(), (170 * m[2]).toInt())
        pictureHeight = a.height * k
        shadow = SpriteImage(a.width * k, pictureHeight / 4, 0x55000000, true).also { content.addChild(it) }
        body = SpriteImage(a.width * k, pictureHeight, color, false).also {
            it.y = anchorY
            content.addChild(it)
        }
        addBabyLabel()
    }

    override fun dispose() {
        if (isDisposed) return
        doDispose()
        super.dispose()
    }

    companion object {
        const val FRAMES = 2
        const val FRAME_MS = 500L
        const val LIFE_MS = 60_000L
    }
}
