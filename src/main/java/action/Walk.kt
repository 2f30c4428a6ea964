package action

/** Walks along the route from where the actor is when it starts to the node. */
open class Walk(node: Int) : SetRoute(node, false)

class PauseAction(node: Int) : Walk(node)

class WaitCmd(node: Int) : Walk(node)
