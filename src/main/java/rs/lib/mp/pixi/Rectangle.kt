/*
 * Holds a rectangle whose origin and size can be changed in place.
 */
package rs.lib.mp.pixi

class Rectangle(@JvmField var x: Float, @JvmField var y: Float, @JvmField var width: Float, @JvmField var height: Float) {
    fun width(): Float = width

    fun height(): Float = height

    /**
     * Half-open: left and top edges count, right and bottom don't.
     */
    fun contains(px: Float, py: Float): Boolean = px >= x && py >= y && px < x + width && py < y + height
}
