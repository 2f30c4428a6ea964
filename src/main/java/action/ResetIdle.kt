package action

/** Gives the actor its automatic idle/walk clip back and plays the idle. */
class ResetIdle : Action() {
    override fun describe() = "resetIdle"

    override fun start() {
        character.autoIdle = true
        character.playIdle()
        finish()
    }
}
