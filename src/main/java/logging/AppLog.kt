package logging

import android.util.Log

/** The program's own log: each line goes to android.util.Log and to stdout. */
object AppLog {
    fun debug(tag: String, message: String) = write(Log.DEBUG, tag, message)

    fun warn(tag: String, message: String) = write(Log.WARN, tag, message)

    fun log(tag: String, message: String) = write(Log.INFO, tag, message)

    private fun write(priority: Int, tag: String, message: String) {
        Log.println(priority, tag, message)
        println("$tag: $message")
    }
}
