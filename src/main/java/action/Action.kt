/*
 * Base for queued character commands: start begins one, update runs each frame, and finish pushes
 * a ThinkingAction onto the character.
 */
package action

import app.farm.DirectionalSpineActor
import kotlin.reflect.KClass

abstract class Action {
	lateinit var character: DirectionalSpineActor
	var actionClass: KClass<*>

	protected open fun finish() {
		character.pushCommand(ThinkingAction::class)
	}

	abstract fun describe(): String
	abstract fun start()
	open fun update(dt: Float) {}

	init {
		this.actionClass = this::class
	}
}
