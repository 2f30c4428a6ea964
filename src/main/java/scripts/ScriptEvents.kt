package scripts

/** The completion listeners of one script; they are called once, when it finishes. */
class ScriptEvents {
    private val listeners = ArrayList<() -> Unit>()

    fun addCompletionListener(l: () -> Unit) {
        listeners.add(l)
    }

    internal fun complete() {
        val all = listeners.toList()
        listeners.clear()
        all.forEach { it() }
    }
}
