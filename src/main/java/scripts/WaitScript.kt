package scripts

import app.farm.Ticker

/** Finishes after ms milliseconds of its target ticker's time. */
class WaitScript(private val ms: Long) : Script() {
    private var target: Ticker? = null
    private var waited = 0L
    private val onTick: (Long) -> Unit = {
        waited += it
        if (waited >= ms) finish()
    }

    /** Set before the start. */
    fun setTarget(t: Ticker) {
        target = t
    }

    override fun onScriptStart() {
        target?.addListener(onTick)
    }

    override fun onScriptFinish() {
        target?.removeListener(onTick)
    }
}
