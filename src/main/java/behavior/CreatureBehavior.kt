package behavior

import app.street.Creature

/** Something a creature does for a while: activate() starts it, deactivate() ends it. */
abstract class CreatureBehavior(protected val creature: Creature) {
    /** Set when the behavior ran to its end, not just deactivated. */
    var finished = false
        private set
    var isActive = false
        private set

    fun activate() {
        if (isActive) return
        isActive = true
        onActivate()
    }

    fun deactivate() {
        if (!isActive) return
        isActive = false
        onDeactivate()
    }

    /** Ends the behavior as done. */
    fun finish() {
        finished = true
        deactivate()
    }

    protected open fun onActivate() {}

    protected open fun onDeactivate() {}

    protected fun setPositionX(x: Float) {
        creature.x = x
    }
}
