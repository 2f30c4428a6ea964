/*
 * Chooses what happens next: an empty queue is refilled through interruptCallback, or otherwise
 * onSetup, and the queue is then advanced unless the current command is a barrier.
 */
package action

open class ThinkingAction : Action() {
	private val description = "thinking"
	override fun describe(): String {
		return this.description
	}

	override fun update(dt: Float) {
	}

	override fun start() {
		if (character.cmdQueue.isEmpty()) {
			val callback = character.interruptCallback
			if (callback != null) {
				callback.invoke(character)
			} else {
				character.onSetup()
			}

			if (character.cmdQueue.isEmpty()) {
				return
			}
		}

		if (character.cmdClass != BarrierAction::class) {
			character.advanceQueue()
		}
	}
}
