package m9

import app.location.LocationController
import rs.core.event.SimpleSignal

/**
 * The moment a landscape shows at [location]: a time, a season and the sky. sync() takes the
 * clock's time; commit() tells [onChange] when anything changed since the last commit.
 */
class MomentModel(@JvmField val location: LocationController) {
    @JvmField
    val onChange = SimpleSignal()
    @JvmField
    val clock = MomentClock(this)
    @JvmField
    val sky = Sky()
    @JvmField
    val seasonModel = SeasonModel()
    private var time = clock.time
    private var changed = false

    inner class Sky {
        private var factor = 1.0

        fun setFactor(f: Double) {
            changed = changed || factor != f
            factor = f
        }
    }

    inner class SeasonModel {
        private var seasonId = "summer"

        fun getSeasonId(): String = seasonId

        fun select(id: String) {
            changed = changed || seasonId != id
            seasonId = id
        }
    }

    /** The location's UTC offset in hours. */
    fun getTimeZone(): Float = location.getTimeValue()

    /** Pins the moment to [ms]. */
    fun setTime(ms: Long) {
        clock.freeze()
        clock.time = ms
        sync()
    }

    /** Back to the live now. */
    fun reset() {
        clock.frozen = false
        update()
    }

    fun update() {
        clock.update()
        sync()
    }

    fun sync() {
        changed = changed || time != clock.time
        time = clock.time
    }

    fun commit() {
        if (!changed) return
        changed = false
        onChange.dispatch()
    }

    fun commitChanges() = commit()
}
