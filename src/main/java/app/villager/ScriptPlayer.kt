package app.villager

import action.ThinkingAction
import scripts.Script
import actor.CatActor

/**
 * Plays villager script number index: 0 enters from the left edge, 1 sits, 2 digs, 3 arrives at
 * the bench (from the right), 4 leaves it; any other index (-1, the default) enters. A villager
 * out of the village (hidden) sits and leaves at the bench (node 34) and arrives from node 2, right
 * of it. It finishes when the behaviour ends, has nothing left to do, or has played LIMIT_MS; a
 * behaviour still running then ends, so the villager goes if it disappears on finish.
 */
class ScriptPlayer(private val actor: CatActor, private val index: Int) : Script() {
    private var behavior: VillagerBehavior? = null
    private var playedMs = 0L

    override fun onScriptStart() {
        val b = when (index) {
            1 -> SittingBehavior(actor)
            2 -> DiggingBehavior(actor)
            3, 4 -> {
                actor.setDirection(if (index == 3) 1 else 2)
                BenchBehavior(actor)
            }
            else -> EntranceBehavior(actor, 0)
        }
        if (index in listOf(1, 3, 4) && !actor.isVisible) {
            actor.setWorldPositionXZ(b.routeGraph.getPoint(if (index == 3) 2 else 34))
        }
        behavior = b
        b.events.addCompletionListener { finish() }
        b.start()
    }

    override fun onScriptTick(dtMs: Long) {
        val b = behavior ?: return
        b.tick(dtMs)
        playedMs += dtMs
        if (playedMs >= LIMIT_MS || b.currentAction is ThinkingAction && b.cmdQueue.isEmpty()) finish()
    }

    override fun onScriptFinish() {
        behavior?.run {
            if (isRunning) end()
            dispose()
        }
        behavior = null
    }

    companion object {
        const val LIMIT_MS = 60_000L
    }
}
