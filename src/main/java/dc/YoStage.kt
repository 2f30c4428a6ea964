package dc

import android.graphics.BitmapFactory
import platform.AppContext
import playback.PlayState
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.Stage

/**
 * The window's stage: the display root that [renderer] draws, with its frame [ticker] (the
 * animator) and the play state that the ticker follows.
 */
class YoStage(@JvmField val renderer: Renderer) : Stage() {
    private val playState = PlayState()

    @JvmField
    val ticker = StageTicker(playState)

    fun getPlayState(): PlayState = playState

    fun getAnimator(): StageTicker = ticker

    /** A sprite of the image assets/sprites/[name].png. */
    fun createSprite(name: String): Sprite =
        AppContext.context().assets.open("sprites/$name.png").use { Sprite(BitmapFactory.decodeStream(it)) }
}
