package action

class BarrierAction(private var barrierId: Int) : Action() {
	private val name = "Barrier"

	override fun describe(): String {
		return this.name
	}

	/**
	 * Waits until every pending name's current command is a barrier.
	 */
	override fun update(dt: Float) {
		for (other in character.pendingNames) {
			if (other.cmdClass != BarrierAction::class) {
				return
			}
		}

		// Releases every other waiting actor, then this one finishes itself.
		for (other in character.pendingNames) {
			if (other != character) {
				other.advanceQueue()
			}
		}

		finish()
	}

	override fun start() {
	}
}
