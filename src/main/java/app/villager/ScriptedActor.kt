/*
 * Runs a cat as a loop of scripts. Starting launches a WaitScript of 25000 to 35000 (upper bound
 * excluded), driven by the landscape ticker. When it ends, a random ScriptPlayer with an index
 * from 0 to 4 is scheduled. Every ScriptPlayer, whether random or requested through runScript or
 * scheduleScript, ends by starting the wait again. The wait stops once the controller is finished
 * or inactive, and random scripts also stop while DebugFlags.disabled is set.
 */
package app.villager

import app.farm.VillageLandscape
import kotlin.random.Random
import rs.lib.mp.gl.actor.ActorController
import scripts.Script
import scripts.WaitScript
import actor.CatActor
import debug.DebugFlags
import util.Seeds

class ScriptedActor(private val actor: CatActor) : ActorController(actor) {

    private val landscapeView = actor.landscapeView
    /**
     * Casting to VillageLandscape means construction throws ClassCastException for any other
     * landscape.
     */
    private val village = (landscapeView.getLandscape() as VillageLandscape).getVillage()
    private val container = village.getContainer()
    /**
     * Seeded from Seeds.seed() on first use.
     */
    private val random by lazy { createRandom() }

    private val endCallback = object : Script.Callback {
        override fun onFinished(s: Script) {
            scheduleRandomScript()
        }

    }

    private val exitCallback = object : Script.Callback {
        override fun onFinished(s: Script) {
            startWalkRoutine()
        }
    }

    private fun createRandom(): Random {
        return Random(Seeds.seed())
    }

    fun getCurrentScript(): Script? {
        return currentScript
    }

    fun runScript(script: Script) {
        startScript(script, exitCallback)
    }

    fun scheduleDefault() {
        // -1 is handed to ScriptPlayer as it is, outside the 0 to 4 range that playRandomScript
        // uses.
        scheduleScript(-1)
    }

    fun scheduleScript(i: Int) {
        // doAfter defers the start, and the lambda captures the index.
        actor.doAfter { playScriptAt(i) }
    }

    private fun playScriptAt(i: Int) {
        val script = ScriptPlayer(actor, i)
        startScript(script, exitCallback)
    }

    private fun playRandomScript() {
        val i = random.nextInt(5)
        val script = ScriptPlayer(actor, i)
        startScript(script, exitCallback)
    }

    private fun scheduleRandomScript() {
        if (isFinished || !isActive || DebugFlags.disabled) return

        actor.doAfter { playRandomScript() }
    }

    private fun startWalkRoutine() {
        if (isFinished || !isActive) return

        val wait = random.nextLong(25000, 35000)
        val script = WaitScript(wait)
        script.setTarget(landscapeView.getContext().ticker)
        startScript(script, endCallback)
    }

    override fun onStart() {
        startWalkRoutine()
        super.onStart()
    }

}
