package street

import rs.lib.mp.pixi.Container
import symbol.StreetLifeSymbol

/** The figures living on a street: shown in the layer and ticked each frame. */
class StreetLife(private val layer: Container) {
    val symbols = ArrayList<StreetLifeSymbol>()

    fun add(s: StreetLifeSymbol) {
        symbols.add(s)
        layer.addChild(s)
    }

    fun tick(delta: Long) {
        for (s in symbols.toList()) if (s in symbols) s.tick(delta)
    }
}
