package ui

import geom.Vector2
import panel.Blocker
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject

/**
 * Delivers a tap at the stage point [p] to the topmost visible control under it, children before
 * their parent: an active blocker swallows it, an interactive button is clicked. Returns true
 * when the tap was taken.
 */
fun dispatchTap(o: DisplayObject, p: Vector2): Boolean {
    if (!o.isVisible) return false
    if (o is Container && o.children.asReversed().any { dispatchTap(it, p) }) return true
    if (o !is Control) return false
    val l = o.globalToLocal(p)
    if (l.x() < 0 || l.y() < 0 || l.x() >= o.getWidth() || l.y() >= o.getHeight()) return false
    return when (o) {
        is Blocker -> o.isActive()
        is Button -> o.isInteractive().also { if (it) o.click() }
        else -> false
    }
}
