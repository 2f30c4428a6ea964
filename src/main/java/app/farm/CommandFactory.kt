package app.farm

import action.Action
import action.RunScriptAction
import scripts.Script
import java.lang.reflect.Modifier
import kotlin.reflect.KClass

/**
 * Makes an actor's commands from a class and the queued arguments: by the maker registered for
 * the class, else by the public constructor whose parameters take exactly these arguments.
 */
class CommandFactory(private val owner: DirectionalSpineActor) {
    private val makers = HashMap<KClass<*>, (List<Any?>) -> Action>()

    init {
        // The callback is optional, and a no-argument function may stand for it.
        register(RunScriptAction::class) { a ->
            val cb = a.getOrNull(1)
            @Suppress("UNCHECKED_CAST")
            val callback: ((DirectionalSpineActor) -> Unit)? =
                if (cb is Function0<*>) { _ -> cb() } else cb as ((DirectionalSpineActor) -> Unit)?
            RunScriptAction(a[0] as Script, callback)
        }
    }

    fun <T : Action> register(cls: KClass<T>, create: (List<Any?>) -> T) {
        makers[cls] = create
    }

    fun create(cls: KClass<out Action>, args: List<Any?>): Action {
        makers[cls]?.let { return it(args) }
        val c = cls.java
        check(!Modifier.isAbstract(c.modifiers)) { "${c.name} is abstract: it can't be queued" }
        val ctor = c.constructors.firstOrNull { k ->
            !k.isSynthetic && k.parameterCount == args.size &&
                k.parameterTypes.zip(args).all { (t, a) -> box(t).isInstance(a) }
        } ?: error("${c.name} has no constructor for $args (queued by ${owner.name})")
        return ctor.newInstance(*args.toTypedArray()) as Action
    }

    private fun box(t: Class<*>): Class<*> = if (t.isPrimitive) t.kotlin.javaObjectType else t
}
