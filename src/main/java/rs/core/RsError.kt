/*
 * An error id with an optional message, printed as "id: message".
 */
package rs.core

class RsError(@JvmField val id: String, @JvmField val message: String? = null) {
    override fun toString(): String = if (message == null) id else "$id: $message"
}
