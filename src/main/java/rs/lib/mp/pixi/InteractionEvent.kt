package rs.lib.mp.pixi

/** A tap at (x, y) in the target's local coordinates. */
class InteractionEvent(@JvmField val x: Float, @JvmField val y: Float)
