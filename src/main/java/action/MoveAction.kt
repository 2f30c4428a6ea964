package action

import app.farm.DirectionalSpineActor
import util.DirectionUtil
import geom.Vector2
import kotlin.math.abs
import kotlin.math.sign
import kotlin.math.sqrt

class MoveAction(
	val segmentIndex: Int,
	private val moveType: MoveType,
	private val offset: Float
) : Action() {
	private val name: String = "move($segmentIndex, $moveType, $offset)"

	constructor(segmentIndex: Int, moveType: MoveType) : this(segmentIndex, moveType, 0f)

	override fun describe(): String {
		return this.name
	}

	/**
	 * Progress is measured in image space along the line from moveStart to the segment end.
	 */
	override fun update(dt: Float) {
		val track = requireNotNull(character.spine.state.getCurrent(0))
		val worldPos = character.worldSpacePos
		val segmentEnd = character.routeGraph.segment(this.segmentIndex).endPoint()
			.plus(character.offset)
		val dir = character.toImageSpace2(segmentEnd).minus(character.toImageSpace2(character.moveStart))
		val pos = character.toImageSpace2(worldPos).minus(character.toImageSpace2(character.moveStart))
		val lenDir = sqrt((dir.data[0] * dir.data[0] + dir.data[1] * dir.data[1]).toDouble()).toFloat()
		// A zero-length dir gives NaN or Infinity here; the lenDir check below still counts that
		// as arrival.
		val dirNorm = dir.div(lenDir)
		val projectionDist = dirNorm.data[0] * pos.data[0] + dirNorm.data[1] * pos.data[1]
		val nextMove = character.cmdQueue.firstOrNull { it is MoveAction } as? MoveAction
		// Braking applies only in inertia mode with a further non-exact move queued, so a length
		// of 100 and a brakingDistance of 20 arrive at 80.
		val appliedBreakingDistance = if (character.inertiaMode == DirectionalSpineActor.InertiaMode.INERTIA && nextMove != null && nextMove.moveType != MoveType.MOVE_OFFSET_EXACT) character.brakingDistance else 0f

		// Arrived once the projected progress reaches the segment end, less the braking distance
		if (projectionDist / maxOf(lenDir - appliedBreakingDistance, 1e-06f) >= 1 || lenDir < 1e-06f) {
			character.constrainToBounds(dt)
			// Only MOVE_OFFSET_EXACT snaps to the segment end and stops; the other types keep
			// their velocity.
			if (this.moveType == MoveType.MOVE_OFFSET_EXACT) {
				character.displayObject.setWorldPositionXZ(segmentEnd)
				character.velocity.data[0] = 0f
				character.velocity.data[1] = 0f
				character.velocity.data[2] = 0f
			}

			character.onTrackEnd(this.segmentIndex)
			this.finish()
		} else {
			var dirToMove = (segmentEnd.minus(worldPos)).normalized()
			// The forward pull is scaled by pullSpeed, plus a sideways push, rotated 90
			// degrees, of heightOffset times the facing sign.
			var force = dirToMove.times(character.pullSpeed)
				.plus(
					Vector2(-dirToMove.data[1], dirToMove.data[0])
						.times((character.heightOffset * DirectionUtil.toSign(character.direction2)))
				)

			// During a walk transition, a force against the facing direction has its x flipped,
			// and its y dropped on tracks flatter than 45 degrees.
			if (!character.isFlipped() && track.getAnimationName() in character.walkTransitions) {
				val direction = DirectionUtil.toSign(character.spineActor.getDirection()).toInt()
				val currentPos = character.worldSpacePos
				var forceSign = sign(character.computeDeltaWS(
					currentPos,
					currentPos.plus(force))
					.data[0])
				if (direction != forceSign.toInt()) {
					force.data[0] = -force.data[0]
					if (abs(character.getTrackAngle(track)) < 45) {
						force.data[1] = 0f
					}
				}
			}
			character.applyForceVec(force, character.stopDistance, dt)
			character.constrainToBounds(dt)
		}
	}

	override fun start() {
		// MOVE clears the offset and MOVE_RANDOM_OFFSET picks one from the angle; both offset
		// types keep the current one.
		when (this.moveType) {
			MoveType.MOVE -> {
				this.character.setBlocked(false)
				this.character.offset.data[0] = 0f
				this.character.offset.data[1] = 0f
			}

			MoveType.MOVE_RANDOM_OFFSET -> {
				character.setBlocked(false)
				character.setOffset(Vector2.fromAngle(this.offset))
			}

			else -> {}
		}

		// If the direction cannot change, the action ends at once.
		if (!character.changeDirection(segmentIndex)) {
			this.finish()
		}
	}

	enum class MoveType {
		MOVE,
		MOVE_OFFSET,
		MOVE_RANDOM_OFFSET,
		MOVE_OFFSET_EXACT
	}
}
