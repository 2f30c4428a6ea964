/*
 * Scripts a grandpa actor who starts seated at route node 2, with inertia turned off, and then
 * walks a fixed tour of route nodes. Each addIdleTasks call queues the same ten moves.
 */
package app.grandpa

import action.MoveAction
import actor.CatActor
import app.farm.ActorCommands
import app.farm.DirectionalSpineActor

class GrandpaWalkAroundHouse(controller: ActorController, actor: CatActor) : GrandpaActor("grandpa_walk_around_house", controller, actor, 0) {
    companion object {}
    init {
        setInertiaMode(DirectionalSpineActor.InertiaMode.NO_INERTIA)
        setVerbose(true)
    }

    override fun onLoad() {
        super.onLoad()
        prepareActor()
    }

    override fun setupTasks() {
        addCmdOfClass(IdleTask::class)
        addCmdOfClass(StandTask::class)
        addCmdOfClass(ActorCommands.SitTask::class, 0)
        // He is placed at node 2 before super.setupTasks, so he already stands there when the base
        // setup runs.
        val node = routeGraph.getNode(2).getPosition()
        actorObject.setWorldX(node.data[0])
        actorObject.setWorldZ(node.data[1])
        super.setupTasks()
    }

    override fun addIdleTasks() {
        // The tour ends with node 3 and then node 2, bringing him back to where setupTasks placed
        // him.
        addCmdOfClass(MoveAction::class, 9, MoveAction.MoveType.MOVE)
        addCmdOfClass(MoveAction::class, 12, MoveAction.MoveType.MOVE)
        addCmdOfClass(MoveAction::class, 14, MoveAction.MoveType.MOVE)
        addCmdOfClass(MoveAction::class, 15, MoveAction.MoveType.MOVE)
        addCmdOfClass(MoveAction::class, 10, MoveAction.MoveType.MOVE)
        addCmdOfClass(MoveAction::class, 11, MoveAction.MoveType.MOVE)
        addCmdOfClass(MoveAction::class, 13, MoveAction.MoveType.MOVE)
        addCmdOfClass(MoveAction::class, 20, MoveAction.MoveType.MOVE)
        addCmdOfClass(MoveAction::class, 3, MoveAction.MoveType.MOVE)
        addCmdOfClass(MoveAction::class, 2, MoveAction.MoveType.MOVE)
    }
}
