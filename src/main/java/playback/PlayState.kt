package playback

/** Whether the landscape animation plays; the stage ticker animates only while it does. */
class PlayState {
    private var play = true

    fun isPlay(): Boolean = play

    fun setPlay(value: Boolean) {
        play = value
    }
}
