package app.farm

/**
 * Maps the village ground between world and screen: screen x = world x; world z (depth, larger
 * = nearer) is seen from above, so screen y = horizonY + z.
 */
class Projector(private val horizonY: Float) {
    fun toScreenX(x: Float, z: Float): Float = x

    fun toScreenY(z: Float): Float = horizonY + z

    fun toWorldZ(screenY: Float): Float = screenY - horizonY

    fun toWorldX(screenX: Float, worldZ: Float): Float = screenX
}
