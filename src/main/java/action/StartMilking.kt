package action

import yo.nativeland.village.cow.ScriptCowController

/** Sets the village cow's script state (2 = released after milking). */
class StartMilking(private val state: Int) : Action() {
    override fun describe() = "cowState($state)"

    override fun start() {
        (character.landscape.getCow().getScript() as? ScriptCowController)?.setState(state)
        finish()
    }
}
