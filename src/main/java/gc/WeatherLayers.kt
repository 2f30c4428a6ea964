package gc

/** Particle layers of weather transitions (rain, snow, leaves). */
object WeatherLayers {
    /** How one layer's particles are born and move. */
    class Params {
        var count = 0
        var size = 0f
        var wind = 0f
        var lifetime = 0
        var speed = 0f
        var spread = 0f
        var drift = 0f
    }

    /** One layer of a transition, [duration] ms long. */
    class Layer {
        private val params = Params()
        var duration = 0

        fun params(): Params = params
    }
}
