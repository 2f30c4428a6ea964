package game.cow

import action.Action
import actor.CatActor
import app.farm.DirectionalSpineActor

typealias CowController = rs.lib.mp.gl.actor.ActorController

/**
 * A cow-yard scene: its setup is onEnter (which starts the queue); when the queue runs dry,
 * finishMilking queues what comes next.
 */
abstract class CowActorBase(name: String, controller: CowController, actor: CatActor, flags: Int) :
    DirectionalSpineActor(name, actor, flags) {
    override fun initialize() = onEnter()
    open fun onEnter() = startQueue()
    override fun onSetup() = finishMilking()
    open fun finishMilking() {}

    /** The id of the request this scene answers; it comes with the scene's flags. */
    fun getRequestId() = flags

    fun setSlotAttachment(slot: String, attachment: String) = spine.setAttachment(slot, attachment)

    /** Waits for the skeletons to load, then readies the actor. */
    class PrepareAction : Action() {
        override fun describe() = "prepare"
        override fun start() {}
        override fun update(dt: Float) {
            if (!character.isLoaded()) return
            character.prepareActor()
            finish()
        }
    }
}
