/*
 * Runs a script on the character, and when the script completes it calls the optional callback and
 * then finishes unless the character's keepAlive is set.
 */
package action

import app.farm.DirectionalSpineActor
import scripts.Script

class RunScriptAction(
	private val script: Script,
	private val callback: ((DirectionalSpineActor) -> Unit)?
) : Action() {
	private val description: String = "runScript"

	override fun describe(): String {
		return this.description
	}

	override fun update(dt: Float) {}


	override fun start() {
		script.events.addCompletionListener {
			if (this.callback != null) {
				this.callback.invoke(this.character)
			}

			if (!this.character.keepAlive) {
				this.finish()
			}
		}

		character.execute(script)
	}
}
