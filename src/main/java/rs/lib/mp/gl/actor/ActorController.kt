package rs.lib.mp.gl.actor

import actor.CatActor
import scripts.Script

/**
 * Runs an actor's scripts one at a time. start() hooks it to the landscape's ticker, which then
 * ticks the current script each frame; finish() unhooks it and cancels the script.
 */
open class ActorController(private val owner: CatActor) {
    @JvmField
    protected var currentScript: Script? = null
    var isFinished = false
        private set
    var isActive = false
        private set
    private val onTick: (Long) -> Unit = { tick(it) }

    fun start() {
        if (isActive || isFinished) return
        isActive = true
        owner.landscapeView.getContext().ticker.addListener(onTick)
        onStart()
    }

    protected open fun onStart() {}

    fun tick(dtMs: Long) {
        currentScript?.tick(dtMs)
    }

    fun finish() {
        if (isFinished) return
        isFinished = true
        isActive = false
        owner.landscapeView.getContext().ticker.removeListener(onTick)
        currentScript?.dispose()
        currentScript = null
        onFinish()
    }

    protected open fun onFinish() {}

    /** Replaces the current script by s; when s finishes it is disposed and cb is told. */
    protected fun startScript(s: Script, cb: Script.Callback?) {
        currentScript?.dispose()
        currentScript = s
        s.events.addCompletionListener {
            if (currentScript === s) currentScript = null
            s.dispose()
            cb?.onFinished(s)
        }
        s.start()
    }
}
