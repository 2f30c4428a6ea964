package scripts

/**
 * Something that runs over time: start() once, tick(dtMs) each frame until finish() or cancel().
 * finish() fires the completion listeners in events; cancel() stops without them.
 */
abstract class Script {
    val events = ScriptEvents()
    var isRunning = false
        private set
    var isFinished = false
        private set

    interface Callback {
        fun onFinished(s: Script)
    }

    fun start() {
        if (isRunning || isFinished) return
        isRunning = true
        onScriptStart()
    }

    fun tick(dtMs: Long) {
        if (isRunning) onScriptTick(dtMs)
    }

    fun finish() {
        if (!stop()) return
        events.complete()
    }

    fun cancel() {
        stop()
    }

    private fun stop(): Boolean {
        if (isFinished) return false
        isRunning = false
        isFinished = true
        onScriptFinish()
        return true
    }

    /** Cancels a script still running; subclasses release what they hold, then call super. */
    open fun dispose() {
        cancel()
    }

    protected open fun onScriptStart() {}

    protected open fun onScriptTick(dtMs: Long) {}

    protected open fun onScriptFinish() {}
}
