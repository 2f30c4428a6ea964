package action

/** Turns to face [direction] (1 = -x, 2 = +x), through the turn clips; done at once if it does already. */
open class LookAtAction(private val direction: Int) : Action() {
    override fun describe() = "lookAt($direction)"

    override fun start() = character.turnTo(direction) { if (character.currentAction === this) finish() }
}
