package app.farm

import actor.CatActor
import rs.lib.mp.gl.actor.ActorController
import scripts.Script
import util.Rng

/**
 * Runs an actor's scenes one after another, each picked at random among those [available] now
 * (made fresh from its factory), and can run one by its name.
 */
class SceneRunner(
    private val owner: CatActor,
    private val scenes: Map<String, (SceneRunner) -> Script>,
    private val available: (String) -> Boolean = { true }
) : ActorController(owner) {
    private val next = object : Script.Callback {
        override fun onFinished(s: Script) {
            owner.doAfter { if (isActive) runRandom() }
        }
    }

    /** The scene running now, if any. */
    val scene: Script? get() = currentScript

    /** Ends the scene running and starts the one named. */
    fun run(name: String) {
        startScript(scenes.getValue(name)(this), next)
    }

    override fun onStart() = runRandom()

    private fun runRandom() = scenes.keys.filter(available).let { run(it[(Rng.nextFloat() * it.size).toInt()]) }
}
