package action

/** Enables or disables the actor. */
class SetEnabledAction(private val enabled: Boolean) : Action() {
    override fun describe() = "setEnabled($enabled)"

    override fun start() {
        character.setEnabled(enabled)
        finish()
    }
}
