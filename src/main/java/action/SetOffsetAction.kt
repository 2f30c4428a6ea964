package action

import geom.Vector2

class SetOffsetAction(private val offsetX: Float, private val offsetZ: Float) :
	Action() {
	private val description: String = "setOffsetXZ($offsetX,$offsetZ)"

	/**
	 * Integer offsets are widened to floats.
	 */
	constructor(x: Int, z: Int) : this(x.toFloat(), z.toFloat())

	constructor(v: Vector2) : this(v.data[0], v.data[1])

	override fun describe(): String {
		return this.description
	}


	/**
	 * This completes inside start, so update never does any work.
	 */
	override fun start() {
		character.offset.set(offsetX, offsetZ)
		finish()
	}
}
