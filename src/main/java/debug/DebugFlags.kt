package debug

object DebugFlags {
    /** This is a development build: the debug menu items show. */
    var isDebug = true
    var isStrict = false
    var isVerbose = false
    var newYear = false
    /** Stops the scripted villager's loop after its current wait. */
    var disabled = false
    var silent = false
    /** Multiplies scripted scene times. */
    var timeScale = 1f
}
