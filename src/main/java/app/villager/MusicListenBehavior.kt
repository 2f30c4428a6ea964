/*
 * While music_play is active, each setupTasks call queues a wait of 0 to 5000 ms from the
 * inclusive IntRange overload, then pose 0; otherwise it queues EndAction.
 */
package app.villager

import action.EndAction
import action.WaitTask
import kotlin.random.nextInt
import actor.CatActor

class MusicListenBehavior(actor: CatActor) : VillagerBehavior(actor) {

    init {
        disappearOnFinish = false
    }

    override fun setupTasks() {
        if (eventDispatcher.has("music_play")){
            val wait = randomSource.nextInt(IntRange(0, 5000))
            addCmdOfClass(WaitTask::class,wait)
            addCmdOfClass(SetPose::class, 0)
        }else{
            addCmdOfClass(EndAction::class)
        }
    }

}
