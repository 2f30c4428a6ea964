package stage

/** How a door opens: its mode and its swing speed. */
class DoorSettings {
    @JvmField
    var mode = 0
    @JvmField
    var speed = 0f

    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun setSpeed(speed: Float) {
        this.speed = speed
    }
}
