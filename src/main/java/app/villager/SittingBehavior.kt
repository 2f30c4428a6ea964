/*
 * Clears tracks and queues the default seated animation before the base onStart runs. Each
 * setupTasks call then queues pose 0 and a wait taken from Rng.nextInt(1000).
 */
package app.villager

import action.PlayAnimationAction
import action.WaitTask
import util.Rng as Random
import actor.CatActor

class SittingBehavior(actor: CatActor) : VillagerBehavior(actor) {

    override fun onStart() {
        clearTracks()
        addCmdOfClass(PlayAnimationAction::class, "idle/seat_default")
        super.onStart()
    }

    override fun setupTasks() {
        addCmdOfClass(SetPose::class, 0)
        addCmdOfClass(WaitTask::class, Random.nextInt(1000))
    }

}
