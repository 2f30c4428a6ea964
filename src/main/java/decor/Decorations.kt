package decor

import props.Prop
import rs.lib.mp.pixi.Container
import stage.Scene

object Decorations {
    val factory = Factory()

    class Factory {
        /** Puts the scene's decoration on the layer at (x, y) scene units. */
        fun add(scene: Scene, x: Float, y: Float, layer: Container) {
            val d = Prop("decoration")
            d.x = x * scene.unitScale
            d.y = y * scene.unitScale
            layer.addChild(d)
        }
    }
}
