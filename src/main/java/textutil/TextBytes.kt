/*
 * Turns a string into its UTF-8 bytes, with no byte-order mark.
 */
package textutil

object TextBytes {
    fun encode(s: String): ByteArray = s.toByteArray(Charsets.UTF_8)
}
