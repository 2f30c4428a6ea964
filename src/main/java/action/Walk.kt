package action

/** Walks along the route from where the actor is when it starts to [node]. */
open class Walk(private val node: Int) : Action() {
    override fun describe() = "walk($node)"

    override fun start() {
        character.insertRouteMoves(intArrayOf(node), false)
        finish()
    }
}

class PauseAction(node: Int) : Walk(node)

class WaitCmd(node: Int) : Walk(node)
