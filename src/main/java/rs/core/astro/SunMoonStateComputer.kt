package rs.core.astro

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/** The sun's altitude above the horizon, in degrees. */
class SunMoonState(@JvmField val altitude: Double)

/** Computes where the sun stands at a time and place (low-precision solar ephemeris, about 0.01°). */
class SunMoonStateComputer {
    private var time = 0L

    fun setTime(ms: Long) {
        time = ms
    }

    fun compute(pos: GeoPosition): SunMoonState {
        // Days since J2000.0 (2000-01-01 12:00 UTC).
        val d = (time - 946728000000L) / 86400000.0
        val g = Math.toRadians(357.529 + 0.98560028 * d)
        val q = 280.459 + 0.98564736 * d
        val l = Math.toRadians(q + 1.915 * sin(g) + 0.020 * sin(2 * g))
        val e = Math.toRadians(23.439 - 0.00000036 * d)
        val rightAscension = atan2(cos(e) * sin(l), cos(l))
        val declination = asin(sin(e) * sin(l))
        val siderealTime = Math.toRadians(280.46061837 + 360.98564736629 * d + pos.longitude)
        val hourAngle = siderealTime - rightAscension
        val lat = Math.toRadians(pos.latitude)
        val altitude = asin(sin(lat) * sin(declination) + cos(lat) * cos(declination) * cos(hourAngle))
        return SunMoonState(Math.toDegrees(altitude))
    }
}
