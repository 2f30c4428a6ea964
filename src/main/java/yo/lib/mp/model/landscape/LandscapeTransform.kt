package yo.lib.mp.model.landscape

import geom.Vector2

/** A landscape camera: its zoom and, when set, the pan point (see landscape.TransformAnimator). */
class LandscapeTransform {
    var scale = 1f
    private var pan: Vector2? = null

    fun getPan(): Vector2? = pan

    fun setPan(v: Vector2) {
        pan = v
    }
}
