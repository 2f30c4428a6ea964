package rs.lib.mp.pixi

import geom.Vector2
import kotlin.math.max
import kotlin.math.min

object DisplayUtil {
    /**
     * Writes the width and height of o with its visible children, in o's coordinates, into out.
     * Rotations are left out: the size is that of the unrotated shapes.
     */
    fun measureSize(o: DisplayObject, out: Vector2) {
        val b = bounds(o)
        out.set(b?.width ?: 0f, b?.height ?: 0f)
    }

    private fun bounds(o: DisplayObject): Rectangle? {
        var r = (o as? Bounded)?.localBounds()
        for (c in (o as? Container)?.children.orEmpty()) {
            if (!c.isVisible) continue
            val cb = bounds(c) ?: continue
            val moved = Rectangle(c.x + (cb.x - c.pivotX) * c.scale, c.y + (cb.y - c.pivotY) * c.scale, cb.width * c.scale, cb.height * c.scale)
            r = if (r == null) moved else union(r, moved)
        }
        return r
    }

    private fun union(a: Rectangle, b: Rectangle): Rectangle {
        val x = min(a.x, b.x)
        val y = min(a.y, b.y)
        return Rectangle(x, y, max(a.x + a.width, b.x + b.width) - x, max(a.y + a.height, b.y + b.height) - y)
    }
}
