package action

/** Ends the actor's run. */
class EndAction : Action() {
    override fun describe() = "end"

    override fun start() = character.end()
}
