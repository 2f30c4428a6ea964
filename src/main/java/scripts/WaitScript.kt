package scripts

import app.farm.Ticker

/**
 * Finishes after ms milliseconds. With a target ticker set, the time comes from its ticks;
 * without one, from tick().
 */
class WaitScript(private val ms: Long) : Script() {
    private var target: Ticker? = null
    private var waited = 0L
    private val onTick: (Long) -> Unit = { advance(it) }

    fun setTarget(t: Ticker) {
        target?.removeListener(onTick)
        target = t
        if (isRunning) t.addListener(onTick)
    }

    override fun onScriptStart() {
        target?.addListener(onTick)
    }

    override fun onScriptTick(dtMs: Long) {
        if (target == null) advance(dtMs)
    }

    override fun onScriptFinish() {
        target?.removeListener(onTick)
    }

    private fun advance(dtMs: Long) {
        waited += dtMs
        if (waited >= ms) finish()
    }
}
