package app.farm

import action.Action
import action.ClearIdle
import app.grandpa.GrandpaActor
import kotlin.math.min

/** Enter, leave and state steps of the grandpa scenes. */
object ActorHelper {
    /** The route node of each door: 0 is grandpa's house door. */
    private val DOOR_NODES = intArrayOf(2)

    /** Comes out of door [door]: the actor stands there and fades in over half a second. */
    open class EnterCmd(private val door: Int) : Action() {
        private var time = 0f

        override fun describe() = "enter($door)"

        override fun start() {
            character.actor.setWorldPositionXZ(character.landscapeState.routeGraph.getPoint(DOOR_NODES[door]))
            character.actor.alpha = 0f
            character.actor.setVisible(true)
        }

        override fun update(dt: Float) {
            time += dt
            character.actor.alpha = min(1f, time / 0.5f)
            if (time >= 0.5f) finish()
        }
    }

    class Fade(door: Int) : EnterCmd(door)
    class LeaveCmd : DirectionalSpineActor.ReleaseAction()
    class Reset : DirectionalSpineActor.ReleaseAction()
    class Hide(i: Int) : ClearIdle()

    /** Sets the scene's state (1 = the wood is collected). */
    class SetStateCmd(private val state: Int) : Action() {
        override fun describe() = "setState($state)"

        override fun start() {
            (character as GrandpaActor).sceneState = state
            finish()
        }
    }
}
