/*
 * Writes analytics events to the app log, with any parameters appended.
 */
package diagnostics

import logging.AppLog

object Analytics {
    fun logEvent(name: String, params: Map<String, Any?>?) {
        AppLog.log("Analytics", if (params == null) name else "$name $params")
    }
}
