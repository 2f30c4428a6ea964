package rs.lib.mp.pixi

/** A pointer event at (x, y) in the target's local coordinates; type is e.g. "tap". */
class InteractionEvent(@JvmField val x: Float, @JvmField val y: Float, @JvmField val type: String)
