package event

import app.farm.Actor

/** The village's event bus: listeners subscribe by event type; post delivers at once. */
class EventBus {
    private val listeners = LinkedHashMap<String, MutableList<EventListener<CatEvent>>>()
    private val posted = HashSet<String>()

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

    /** True once an event of the type has been posted: that event is on. */
    fun has(type: String): Boolean = type in posted

    /** Calls the type's listeners, as they are now, before returning. */
    fun post(e: CatEvent) {
        posted.add(e.type)
        listeners[e.type]?.toList()?.forEach { it.onEvent(e) }
    }
}
