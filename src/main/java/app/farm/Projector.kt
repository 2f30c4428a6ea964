package app.farm

/**
 * Maps the village ground between world and screen: screen x = world x; world z (depth, larger
 * = nearer) is seen at an angle, so screen y = horizonY + z * depthScale.
 */
class Projector(private val horizonY: Float, private val depthScale: Float) {
    fun toScreenX(x: Float, z: Float): Float = x

    fun toScreenY(z: Float): Float = horizonY + z * depthScale

    fun toWorldZ(screenY: Float): Float = (screenY - horizonY) / depthScale

    fun toWorldX(screenX: Float, worldZ: Float): Float = screenX
}
