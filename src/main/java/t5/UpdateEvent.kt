package t5

/** One frame of a scene, [deltaMs] after the previous one. */
class UpdateEvent(@JvmField val deltaMs: Float)
