package wd

import rs.lib.mp.pixi.DisplayObject

/** The area of the screen that takes the landscape's touches. */
class TouchTarget : DisplayObject() {
    var width = 0f
    var height = 0f
}
