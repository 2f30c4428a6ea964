package yo.core.options

object Options {
    /** Whether the home location shows the device's own time; null (never set) counts as yes. */
    var homeTimeEnabled: Boolean? = null
}
