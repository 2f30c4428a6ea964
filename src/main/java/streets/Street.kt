package streets

/** The walkable stretch of a street, from left to right in its layer's units. */
class Street(@JvmField val left: Float, @JvmField val right: Float)
