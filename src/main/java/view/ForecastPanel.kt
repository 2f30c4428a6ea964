package view

/** The forecast at the bottom of the screen; expanded, it shows the days and takes more room. */
class ForecastPanel(private val onResize: () -> Unit) : HudPanel(0x99203040.toInt()) {
    private var expanded = false

    fun isExpanded(): Boolean = expanded

    fun setExpanded(value: Boolean) {
        if (expanded == value) return
        expanded = value
        onResize()
    }
}
