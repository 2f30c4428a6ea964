package app.farm

import rs.core.p

/** A sound an actor plays. The village has no audio files yet, so playing and stopping are logged. */
class SoundHandle(private val file: String) {
    init {
        p("sound: $file")
    }

    fun stop() = p("sound stopped: $file")
}
