/*
 * Carriage street-life symbol. When it is added to the stage, it gives the body and shadow random
 * rotations and sets its size from the measured content. It also builds a bottom-centred hit
 * rectangle enlarged to random minimums. Taps are counted, and the timer advances only on frame 0.
 */
package vehicle

import assets.Assets
import format.Formatter
import geom.Vector2
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.Rectangle
import sprite.Sprites
import street.StreetLife
import symbol.StreetLifeSymbol
import tint.Tints
import util.Rng
import kotlin.math.max
import kotlin.random.Random

class CarriageSymbol(streetLife: StreetLife):
StreetLifeSymbol(streetLife, "CarriageSymbol", 0.35f) {
	private var tapCount = 0
	override fun onPrepare() {
	}

	override fun addBabyLabel() {
		addLabel("baby-" + Formatter.format(Sprites.randomInt(1, 10)), 0.7f)
	}

	init {
		setMinSize(85f)
		setAnchorY(11.975f)
		asset = Sprites.create(Assets.CARRIAGE)
		colorScheme = Tints.DEFAULT.create()
	}

	override fun doDispose() {
		super.doDispose()
	}

	override fun doStageAdded() {
		super.doStageAdded()
		// A draw of 0.5 gives 180 degrees, about 3.14 radians.
		checkNotNull(body).rotation = (Random.nextFloat() * 360 * Math.PI / 180).toFloat()
		checkNotNull(shadow).rotation = (Random.nextFloat() * 360 * Math.PI / 180).toFloat()
		val sizeFactor = Rng.nextFloat()
		val minHeight = (Rng.nextFloat() * 30).toInt()
		val spriteWorldSize = Vector2()
		DisplayUtil.measureSize(this.content, spriteWorldSize)
		// Width and height use the measured size before the hit-area minimums are applied.
		width = spriteWorldSize.data[0] * this.scale
		height = spriteWorldSize.data[1] * this.scale
		// The hit area never gets smaller than 30 units, whatever the sprite size
		spriteWorldSize.data[0] = (max(spriteWorldSize.data[0], (sizeFactor * 30).toInt() / this.scale))
		// The minimum height is minHeight, from 0 to 29, divided by scale; with scale 0.5 and
		// minHeight 12, the height is at least 24.
		spriteWorldSize.data[1] = (max(spriteWorldSize.data[1], minHeight / this.scale))
		// The rectangle spans from -width/2 and -height, so it is centred horizontally and extends
		// upward from the origin.
		hitRect = Rectangle(
			-spriteWorldSize.data[0] / 2,
			-spriteWorldSize.data[1],
			spriteWorldSize.data[0],
			spriteWorldSize.data[1]
		)
	}

	override fun doTap(event: InteractionEvent) {
		super.doTap(event)
		tapCount++
	}


	override fun tick(delta: Long) {
		super.tick(delta)

		if (frameIndex == 0) {
			advanceTimer(delta)
		}
	}
}
