package rs.lib.mp.pixi

/** Shows [child] on top of [parent]'s children, or hides it by taking it out of [parent]. */
fun setChildVisible(parent: Container, child: DisplayObject, visible: Boolean) {
    if (visible && child.parent !== parent) parent.addChild(child)
    if (!visible && child.parent === parent) parent.removeChild(child)
}
