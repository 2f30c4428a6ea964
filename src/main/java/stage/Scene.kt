package stage

import props.Prop
import rs.lib.mp.pixi.Container

/**
 * A scene loaded from the file at path, drawn at depth z: a ground layer below its props, which
 * stack by depth. initScene() runs once, when the scene first joins a stage.
 */
open class Scene(path: String, val z: Float) : Container() {
    val scene = SceneContent.load(path)
    val unitScale: Float get() = scene.unitScale
    val groundLayer = Container()
    private var initialized = false

    init {
        addChild(groundLayer)
    }

    fun addChild(p: Prop) {
        addChildAt(p, children.count { it !is Prop || it.depth <= p.depth })
    }

    open fun initScene() {}

    override fun doStageAdded() {
        super.doStageAdded()
        if (initialized) return
        initialized = true
        initScene()
    }
}
