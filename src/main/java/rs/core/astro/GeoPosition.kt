package rs.core.astro

/** A place on Earth in degrees; north and east are positive. */
class GeoPosition(@JvmField val latitude: Double, @JvmField val longitude: Double)
