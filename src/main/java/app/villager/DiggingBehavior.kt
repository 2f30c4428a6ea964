/*
 * Places the cat at route node 1, using the node's first coordinate as worldX and its second as
 * worldZ. Each setupTasks call then queues the digging animation and a wait taken from
 * Rng.nextInt(1000).
 */
package app.villager

import action.PlayAnimationAction
import action.WaitTask
import util.Rng as Random
import actor.CatActor

class DiggingBehavior(actor: CatActor) : VillagerBehavior(actor) {

    override fun onStart() {
        super.onStart()
        val wp = routeGraph.find(1).position()
        actor.worldX = wp.coords()[0]
        actor.worldZ = wp.coords()[1]
        actor.visible = true
    }

    override fun setupTasks() {
        addCmdOfClass(PlayAnimationAction::class, "idle/digs", true)
        addCmdOfClass(WaitTask::class, Random.nextInt(1000))
    }
}
