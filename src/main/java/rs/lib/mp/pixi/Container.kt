/*
 * Keeps an ordered child list and carries stage membership down the tree. Adding a child first
 * takes it from any old parent, then attaches it to this container's stage if there is one;
 * removing detaches it. Dispose and stage changes walk a copy of the list, because children may
 * remove themselves meanwhile.
 */
package rs.lib.mp.pixi

import geom.Vector2

/** A display object with ordered children; later children draw on top. */
open class Container : DisplayObject() {
    private val childList = ArrayList<DisplayObject>()
    @get:JvmName("childrenList")
    val children: List<DisplayObject> get() = childList

    fun getChildren(): List<DisplayObject> = childList

    /** Like globalToLocal(p), written into out, which is returned. */
    fun globalToLocal(p: Vector2, out: Vector2): Vector2 {
        val v = globalToLocal(p)
        out.set(v.data[0], v.data[1])
        return out
    }

    fun addChild(child: DisplayObject) = addChildAt(child, childList.size)

    fun addChildAt(child: DisplayObject, index: Int) {
        child.parent?.removeChild(child)
        // The index is clamped, so out-of-range values append or prepend: with three children,
        // index 9 inserts at 3.
        childList.add(index.coerceIn(0, childList.size), child)
        child.parent = this
        stage?.let { child.attachStage(it) }
    }

    fun removeChild(child: DisplayObject) {
        if (!childList.remove(child)) return
        // Only a staged child is detached, so doStageRemoved never runs for a child that was not
        // on a stage.
        if (child.stage != null) child.detachStage()
        child.parent = null
    }

    fun getChildByName(name: String): DisplayObject? = childList.firstOrNull { it.name == name }

    /** Called when a child is shown or hidden. */
    open fun childVisibilityChanged() {}

    override fun dispose() {
        for (child in childList.toList()) child.dispose()
        super.dispose()
    }

    override fun attachStage(s: Stage) {
        super.attachStage(s)
        for (child in childList.toList()) child.attachStage(s)
    }

    override fun detachStage() {
        for (child in childList.toList()) child.detachStage()
        super.detachStage()
    }
}
