package rs.lib.mp.pixi

/** The stage's UI metrics: [getDpiScale] is the display density, pixels per dp. */
class UiManager {
    private var dpiScale = 1f

    fun getDpiScale(): Float = dpiScale

    fun setDpiScale(value: Float) {
        dpiScale = value
    }
}
