package rs.lib.mp.spine

/**
 * One clip playing (or queued) on a track. Its time runs at its time scale once its delay is over;
 * a looping clip completes at the end of each loop, a single one once, then holds its last pose.
 */
class SpineTrackEntry internal constructor(internal val animation: SpineAnimation, val loop: Boolean) {
    @get:JvmName("animationNameValue")
    val animationName: String? = animation.name

    @get:JvmName("trackTimeValue")
    var trackTime = 0f
        internal set

    /** Seconds over which this clip blends in from [mixingFrom]. */
    var mixDuration = 0f
    internal var mixTime = 0f
    internal var mixingFrom: SpineTrackEntry? = null
    internal var delay = 0f
    internal var next: SpineTrackEntry? = null
    internal var speed = 1f
    private var listener: ((SpineAnimationState, Int, SpineTrackEntry, String) -> Unit)? = null
    private val onComplete = ArrayList<() -> Unit>()

    fun getAnimationName(): String? = animationName

    fun getTrackTime(): Float = trackTime

    fun getTrackDuration(): Float = animation.duration

    fun isComplete(): Boolean = trackTime >= animation.duration

    fun setTimeScale(scale: Float) {
        speed = scale
    }

    /**
     * Receives (state, type, entry, event): type [COMPLETE] with event "" at each completion, type
     * [EVENT] with the event's name for each user event.
     */
    fun setListener(l: (SpineAnimationState, Int, SpineTrackEntry, String) -> Unit) {
        listener = l
    }

    fun runOnComplete(block: () -> Unit) {
        onComplete.add(block)
    }

    /** Moves the time on by dt (already scaled) and reports the events and completions passed. */
    internal fun advance(state: SpineAnimationState, dt: Float) {
        val from = trackTime
        trackTime += dt
        val d = animation.duration
        val loops = if (loop && d > 0f) (trackTime / d).toInt() else 0
        for (k in (if (loop && d > 0f) (from / d).toInt() else 0)..loops) {
            for ((t, name) in animation.events) {
                if (k * d + t >= from && k * d + t < trackTime) listener?.invoke(state, EVENT, this, name)
            }
        }
        val completed = if (loop && d > 0f) loops > (from / d).toInt() else from < d && trackTime >= d
        if (completed) {
            listener?.invoke(state, COMPLETE, this, "")
            onComplete.toList().forEach { it() }
        }
    }

    companion object {
        const val COMPLETE = 3
        const val EVENT = 5
    }
}
