/*
 * Holds the toast durations that WindowUi maps to Android toast lengths.
 */
package host

object TaskFactory {
    enum class ToastDuration { SHORT, LONG }
}
