package time

import java.util.Calendar
import java.util.TimeZone

/**
 * The app's "now" (UTC ms), which a debug time can move: setting time t keeps an offset of t
 * minus the real now, so the debug clock runs on from t; t = 0 clears it.
 */
object TimeUtils {
    private var offsetMs = 0L

    /** UTC ms of the given date and time; months count from 1. */
    fun date(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int): Long {
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        c.clear()
        c.set(year, month - 1, day, hour, minute, second)
        return c.timeInMillis
    }

    fun createTime(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int) = date(year, month, day, hour, minute, second)

    fun setOverride(ms: Long) {
        offsetMs = if (ms == 0L) 0L else ms - System.currentTimeMillis()
    }

    fun setDebugTime(ms: Long) = setOverride(ms)

    fun currentTimeMs(): Long = System.currentTimeMillis() + offsetMs

    fun getGmtTime(): Long = currentTimeMs()
}
