package time

import java.util.TimeZone

object Astro {
    /** The device's own UTC offset in hours, the time value of locations without one of their own. */
    fun getDefaultTime(): Float = TimeZone.getDefault().getOffset(TimeUtils.currentTimeMs()) / 3600000f
}
