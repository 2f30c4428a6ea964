/*
 * Starts the cat 40 units left of where global x 0 falls in the container, at route node 24's
 * depth and facing direction 2. It then queues a waitMs pause, a stand-still and a move to node
 * 22. setupTasks queues nothing further.
 */
package app.villager

import action.MoveAction
import action.StandStillAction
import action.WaitTask
import app.farm.Actor
import geom.Vector2
import actor.CatActor

class EntranceBehavior(actor: CatActor, private val waitMs: Int) : VillagerBehavior(actor) {

    override fun onStart() {
        clearTracks()
        val v = Vector2(0f, 0f)
        val p = routeGraph.find(24).position()
        actor.worldZ = p.coords()[1]
        val x = container.globalToLocal(v, v).coords()[0]
        actor.setScreenX(x - 40f)
        direction = 2
        clearCommands()
        addCmdOfClass(WaitTask::class, waitMs)
        addCmdOfClass(StandStillAction::class)
        addCmdOfClass(MoveAction::class, 22, MoveAction.MoveType.MOVE)
        // The base onStart runs after the commands are queued and before inertia is switched off.
        super.onStart()
        inertiaMode = Actor.InertiaMode.NO_INERTIA
        actor.visible = true
    }

    override fun setupTasks() {

    }
}
