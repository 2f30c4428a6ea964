package render

import rs.core.event.SimpleSignal

/**
 * Render settings of the window. Setters stage a value; apply() makes the staged values current
 * and tells [onChange] if anything changed; reset() goes back to the defaults.
 */
class RenderSettings {
    @JvmField
    val onChange = SimpleSignal()
    private var stagedShotMode = false
    private var shotMode = false

    /** Shot mode renders the frame for a store screenshot. */
    fun isShotMode(): Boolean = shotMode

    fun setShotMode(value: Boolean) {
        stagedShotMode = value
    }

    fun apply() {
        if (shotMode == stagedShotMode) return
        shotMode = stagedShotMode
        onChange.dispatch()
    }

    fun reset() {
        stagedShotMode = false
        apply()
    }
}
