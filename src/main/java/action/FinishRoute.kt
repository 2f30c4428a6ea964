package action

/** Ends an offset (escape) walk: the offset is cleared and the way counts as free again. */
class FinishRoute : Action() {
    override fun describe() = "finishRoute"

    override fun start() {
        character.offset.set(0f, 0f)
        character.setBlocked(false)
        finish()
    }
}
