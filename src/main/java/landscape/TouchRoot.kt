package landscape

/** A landscape's touch entry: while its input's event hub is disabled, the landscape takes no taps. */
class TouchRoot {
    @JvmField
    val input = Input()

    class Input {
        private val hub = EventHub()

        fun eventHub(): EventHub = hub
    }

    class EventHub {
        private var enabled = true

        fun isEnabled(): Boolean = enabled

        fun setEnabled(value: Boolean) {
            enabled = value
        }
    }
}
