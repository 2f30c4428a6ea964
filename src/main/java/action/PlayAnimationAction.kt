/*
 * Plays one or more animations on track 0, with every animation after the first queued as looping.
 * A non-blocking action waits on the track in update and then zeroes the velocity, while a
 * blocking one does nothing there.
 */
package action

open class PlayAnimationAction(
	private val animations: List<String>,
	private val loop: Boolean,
	private val blocking: Boolean
) : Action() {
	private val description: String = "playAnimation($animations)"

	init {
		require(!animations.isEmpty())
		// Blocking is allowed only with a single animation.
		require(!(animations.size != 1 && blocking))
	}

	constructor(animName: String, loop: Boolean, blocking: Boolean) : this(
		listOf(animName),
		loop,
		blocking
	)

	constructor(animName: String, loop: Boolean) : this(listOf(animName), loop, false)

	constructor(animName: String) : this(listOf(animName), false, false)

	override fun describe(): String {
		return this.description
	}

	override fun update(dt: Float) {
		if (this.blocking) {
			return
		}

		character.waitForTrackThen(0, dt) {
			character.velocity.data[0] = 0f
			character.velocity.data[1] = 0f
			character.velocity.data[2] = 0f
		}
	}

	override fun start() {
		character.displayObject.setVisible(true)
		character.playTrack(0, this.animations[0], this.blocking, this.loop)

		for (i in 1..<this.animations.size) {
			character.playTrack(0, this.animations[i], this.blocking, true)
		}
	}
}
