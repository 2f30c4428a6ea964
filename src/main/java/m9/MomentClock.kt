package m9

import time.TimeUtils

/** The moment's clock (UTC ms). It follows the app's now until frozen. */
class MomentClock(private val model: MomentModel) {
    var time = TimeUtils.currentTimeMs()
    internal var frozen = false

    fun currentTime(): Long = time

    /** Takes the app's now, unless frozen. */
    fun update() {
        if (!frozen) time = TimeUtils.currentTimeMs()
    }

    /** Holds the clock at the app's now. */
    fun freeze() {
        time = TimeUtils.currentTimeMs()
        frozen = true
    }

    /** The hour of the day at the location. */
    fun hour(): Float = Math.floorMod(time + zoneMs(), DAY_MS) / HOUR_MS.toFloat()

    /** The location's midnight that began the current day. */
    fun originTime(): Long = time - Math.floorMod(time + zoneMs(), DAY_MS)

    fun setHour(h: Float) {
        time = originTime() + (h * HOUR_MS).toLong()
    }

    private fun zoneMs(): Long = (model.getTimeZone() * HOUR_MS).toLong()

    private companion object {
        const val HOUR_MS = 3600000L
        const val DAY_MS = 24 * HOUR_MS
    }
}
