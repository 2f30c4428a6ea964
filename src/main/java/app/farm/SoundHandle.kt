package app.farm

import rs.core.p

/**
 * A sound an actor plays. The village has no audio files yet, so playing is logged; [isPlaying]
 * holds until [stop].
 */
class SoundHandle(val file: String) {
    var isPlaying = true
        private set

    init {
        p("sound: $file")
    }

    fun stop() {
        isPlaying = false
    }
}
