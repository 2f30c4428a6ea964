package datamap

/** Read-only named arguments, e.g. a fragment's arguments as a map. */
class ArgsMap(private val map: Map<String, Any?>) {
    fun toMap(): Map<String, Any?> = map

    fun getString(key: String, default: String): String = map[key] as? String ?: default
}
