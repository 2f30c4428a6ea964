package platform

import diagnostics.ErrorLog

/** Reports a non-fatal error with its details. */
object ErrorReporter {
    fun report(title: String, details: String) {
        ErrorLog.setString("details", details)
        ErrorLog.logException(IllegalStateException(title))
    }
}
