package rs.lib.mp.pixi

/** A display object whose own shape has known bounds, in its local coordinates. */
interface Bounded {
    fun localBounds(): Rectangle
}
