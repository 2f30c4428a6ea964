/*
 * Moves the character toward a route segment's end by turning a named bone's animated offset into
 * display-object movement. start plays the animation once and computes a ratio that scales the
 * bone's end displacement to the image-space distance to the target. It also registers a spine
 * update listener that copies the bone offset and resets the bone. update then places the display
 * object at the scaled offset each frame until the track completes.
 */
package action

import util.DirectionUtil
import geom.Vector2
import geom.Vector3

class BoneTransitionAction(
	private val animName: String,
	private val boneName: String,
	private val segmentIndex: Int,
	private val loop: Boolean
) : Action() {
	private val name = "zTransition"
	private var lastPosition: Vector2 = Vector2()
	private var offset: Vector2 = Vector2()
	/**
	 * Scale from bone offset to movement; an image-space distance of 50, display scale 0.5 and
	 * bone end y of 20 give 50 / (0.5 * 20) = 5.
	 */
	private var ratio = 0f

	override fun finish() {
		// removeAll drops every onUpdate listener, including the one added in start, before the
		// next command begins.
		character.spine.onUpdate.removeAll()
		super.finish()
	}

	override fun describe(): String {
		return this.name
	}


	override fun update(dt: Float) {
		val entry = checkNotNull(character.trackEntries[0])
		if (entry.isComplete()) {
			if (loop) {
				// When looping, the action reverses direction2 and sets only the x velocity, which
				// is baseMoveSpeed times the facing sign divided by stopDistance.
				character.direction2 = DirectionUtil.opposite(character.direction2)
				character.resetPose()
				character.velocity.data[0] = 0f
				character.velocity.data[1] = 0f
				character.velocity.data[2] = 0f
				character.velocity.data[0] =
					character.baseMoveSpeed * DirectionUtil.toSign(character.direction2) / character.stopDistance
			}

			this.finish()
		} else {
			val o = this.offset.times(ratio)
			val v3 = Vector3(this.lastPosition.data[0] + o.data[0], o.data[1], this.lastPosition.data[1])
			val p = character.toImageSpace3(v3)
			character.displayObject.setWorldPosition(character.fromImageSpace3(p))
		}
	}

	override fun start() {
		character.displayObject.setVisible(true)
		val entry = checkNotNull(character.playTrack(0, this.animName, false))
		this.lastPosition = character.displayObject.getWorldPositionXZ()
		val lastImg = character.toImageSpace2(this.lastPosition)
		val target = character.routeGraph.segment(this.segmentIndex).endPoint()
		val targetImg = character.toImageSpace2(target)
		val bonePosition = character.spine.getBonePosition(this.boneName, entry.getTrackDuration())
		// A near-zero bone y at the track's end would make the ratio below divide by zero.
		check(Math.abs(bonePosition.data[1]) > 1e-06f) { "inspect the \"" + this.boneName + "\" bone position: " + bonePosition }
		val startZ = character.toImageSpaceAt(lastImg, character.displayObject.getWorldZ()).data[1]
		ratio = (character.toImageSpaceAt(targetImg, character.displayObject.getWorldZ()).data[1] - startZ) / (character.displayObject.getScale() * bonePosition.data[1])
		check(!(ratio.isInfinite() || ratio.isNaN()))
		character.spine.onUpdate.add { _ ->
			offset = character.spineActor.getBone(this.boneName)
			character.spine.setBonePosition(this.boneName, Vector2())
		}
	}
}
