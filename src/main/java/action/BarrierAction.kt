package action

class BarrierAction(private var barrierId: Int) : Action() {
	private val name = "Barrier"

	override fun describe(): String {
		return this.name
	}

	/**
	 * Waits until every actor of the barrier group has a barrier as its current command.
	 */
	override fun update(dt: Float) {
		for (other in character.barrierGroup) {
			if (other.cmdClass != BarrierAction::class) {
				return
			}
		}

		// Releases every other waiting actor, then this one finishes itself.
		for (other in character.barrierGroup) {
			if (other != character) {
				other.advanceQueue()
			}
		}

		finish()
	}

	override fun start() {
	}
}
