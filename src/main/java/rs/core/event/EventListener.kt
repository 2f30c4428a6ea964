/*
 * A one-method listener type, and a factory that wraps a lambda into one.
 */
package rs.core.event

interface EventListener<in T> {
    fun onEvent(value: T)
}

object EventListenerFactory {
    fun <T> create(f: (T) -> Unit): EventListener<T> = object : EventListener<T> {
        override fun onEvent(value: T) = f(value)
    }
}
