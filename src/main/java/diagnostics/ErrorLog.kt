/*
 * Collects keyed context values and writes each reported throwable to the app log as a warning,
 * together with all context set so far.
 */
package diagnostics

import logging.AppLog

/** Non-fatal error reporting: keyed context and reported errors go to the app log. */
class ErrorLog {
    companion object {
        /**
         * Keeps keys in the order first set; setting a key again replaces its value in place.
         */
        private val context = LinkedHashMap<String, Any?>()

        fun setKey(key: String, value: Any?) {
            context[key] = value
        }

        fun setString(key: String, value: String?) = setKey(key, value)

        fun setInt(key: String, value: Int) = setKey(key, value)

        fun record(key: String, value: Any?) = setKey(key, value)

        fun logException(t: Throwable) {
            AppLog.warn("ErrorLog", "$t context=$context")
        }

        fun report(t: Throwable) = logException(t)

        fun logError(t: Throwable) = logException(t)
    }
}
