package rs.core.event

/**
 * Carries a value to its listeners, which are functions or EventListeners. Listeners are removed
 * by equals and called from a snapshot, so one may remove itself while called. Nothing is
 * replayed on subscribe; [value] holds the last dispatched (or initial) value.
 */
open class Signal<T>() {
    private class Entry(val listener: Any, val once: Boolean)

    private val entries = ArrayList<Entry>()
    private var current: Any? = NONE

    constructor(initial: T) : this() {
        current = initial
    }

    @Suppress("UNCHECKED_CAST")
    var value: T
        get() {
            check(current !== NONE) { "Signal has no value yet" }
            return current as T
        }
        set(v) {
            current = v
        }

    fun add(l: (T) -> Unit) = put(l, false)
    fun add(l: EventListener<T>) = put(l, false)
    fun addListener(l: EventListener<T>) = put(l, false)
    fun listen(l: EventListener<T>) = put(l, false)
    fun observe(l: (T) -> Unit) = put(l, false)
    fun observeOnce(l: (T) -> Unit) = put(l, true)
    fun once(l: (T) -> Unit) = put(l, true)
    fun once(l: EventListener<T>) = put(l, true)

    fun remove(l: (T) -> Unit) = drop(l)
    fun remove(l: EventListener<T>) = drop(l)
    fun removeListener(l: EventListener<T>) = drop(l)
    fun removeAll() = entries.clear()

    fun contains(l: (T) -> Unit): Boolean = entries.any { it.listener == l }
    fun has(l: EventListener<T>): Boolean = entries.any { it.listener == l }

    @Suppress("UNCHECKED_CAST")
    fun dispatch(v: T) {
        current = v
        for (e in entries.toList()) {
            // A once-listener is removed before its call, and skipped if something removed it first.
            if (e.once && !entries.remove(e)) continue
            val l = e.listener
            if (l is EventListener<*>) (l as EventListener<T>).onEvent(v) else (l as (T) -> Unit)(v)
        }
    }

    private fun put(l: Any, once: Boolean) {
        entries.add(Entry(l, once))
    }

    private fun drop(l: Any) {
        val i = entries.indexOfFirst { it.listener == l }
        if (i != -1) entries.removeAt(i)
    }

    private companion object {
        val NONE = Any()
    }
}

/** The argument-less twin of [Signal]. */
class SimpleSignal {
    private val listeners = ArrayList<() -> Unit>()

    fun add(l: () -> Unit) {
        listeners.add(l)
    }

    fun remove(l: () -> Unit) {
        listeners.remove(l)
    }

    fun removeListener(l: () -> Unit) = remove(l)

    fun removeAll() = listeners.clear()

    fun dispatch() {
        for (l in listeners.toList()) l()
    }
}

open class EventDispatcher : Signal<RsEvent>()
