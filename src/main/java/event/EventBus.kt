package event

import app.farm.Actor

/** The village's event bus: listeners subscribe by event type; post delivers at once. */
class EventBus {
    private val listeners = LinkedHashMap<String, MutableList<EventListener<CatEvent>>>()

    interface EventListener<in T> {
        fun onEvent(event: T)
    }

    /**
     * One village event. flags is the poster's third argument (its request id for the cow);
     * a responder writes result (1 = accepted); target names the subject of "disappear".
     */
    class CatEvent(@get:JvmName("typeValue") val type: String, val sender: Actor? = null, val flags: Int = 0) {
        var result = 0
        var target: Target? = null

        fun getType(): String = type

        fun eventName(): String = type

        class Target(val char: String)
    }

    fun subscribe(type: String, l: EventListener<CatEvent>) {
        val list = listeners.getOrPut(type) { ArrayList() }
        if (l !in list) list.add(l)
    }

    fun register(type: String, l: EventListener<CatEvent>) = subscribe(type, l)

    fun addListener(type: String, l: EventListener<CatEvent>) = subscribe(type, l)

    fun unsubscribe(l: EventListener<*>) {
        for (list in listeners.values) list.removeAll { it == l }
    }

    fun unsubscribe(type: String, l: EventListener<*>) {
        listeners[type]?.removeAll { it == l }
    }

    fun remove(l: EventListener<*>) = unsubscribe(l)

    fun removeListener(l: EventListener<*>) = unsubscribe(l)

    /** True while anyone listens for the type. */
    fun has(type: String): Boolean = listeners[type]?.isNotEmpty() == true

    /** Calls the type's listeners, as they are now, before returning. */
    fun post(e: CatEvent) {
        listeners[e.type]?.toList()?.forEach { it.onEvent(e) }
    }
}
