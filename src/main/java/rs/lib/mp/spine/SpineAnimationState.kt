package rs.lib.mp.spine

import kotlin.math.max

/**
 * The clips of a skeleton's tracks. setAnimation replaces a track's clip (blending in over the
 * default mix); addAnimation queues one after the last clip of the track.
 */
class SpineAnimationState internal constructor(private val owner: SpineObject) {
    private val tracks = ArrayList<SpineTrackEntry?>()
    internal var defaultMix = 0f

    fun getCurrent(track: Int): SpineTrackEntry? = tracks.getOrNull(track)

    fun setAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry {
        val e = SpineTrackEntry(owner.animation(name), loop)
        val cur = getCurrent(track)
        if (cur != null) {
            e.mixingFrom = cur
            e.mixDuration = defaultMix
        }
        while (tracks.size <= track) tracks.add(null)
        tracks[track] = e
        return e
    }

    /**
     * Queues the clip. A delay > 0 counts from the start of the clip before it; a delay <= 0 is
     * added to that clip's end. On an empty track the clip starts after the delay.
     */
    fun addAnimation(track: Int, name: String, loop: Boolean, delay: Float): SpineTrackEntry {
        var last = getCurrent(track) ?: return setAnimation(track, name, loop).also { it.delay = max(delay, 0f) }
        while (last.next != null) last = last.next!!
        val e = SpineTrackEntry(owner.animation(name), loop)
        e.delay = if (delay <= 0f) max(last.getTrackDuration() + delay, 0f) else delay
        e.mixDuration = defaultMix
        last.next = e
        return e
    }

    fun clearTracks() {
        tracks.clear()
    }

    internal fun update(dt: Float) {
        for (i in tracks.indices) {
            val e = tracks[i] ?: continue
            var d = dt
            if (e.delay > 0f) {
                e.delay -= dt
                if (e.delay > 0f) continue
                d = -e.delay
                e.delay = 0f
            }
            e.mixTime += d
            if (e.mixTime >= e.mixDuration) e.mixingFrom = null
            e.advance(this, d * e.speed)
            // A listener may have replaced the clip; then the queue behind the old one is gone.
            val n = e.next
            if (tracks[i] === e && n != null && e.trackTime >= n.delay) {
                n.trackTime = e.trackTime - n.delay
                n.delay = 0f
                n.mixingFrom = e
                tracks[i] = n
            }
        }
    }
}
