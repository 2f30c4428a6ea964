package actor

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.farm.LandscapeView
import app.farm.VillageLandscape
import geom.Vector2
import geom.Vector3
import rs.lib.mp.gl.actor.ActorController
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.spine.SkeletonData
import rs.lib.mp.spine.SpineBone
import rs.lib.mp.spine.SpineObject

/**
 * A village figure: a skeleton placed in the world (x across, y down like the screen's, z depth)
 * and drawn as a placeholder box where the landscape's projector puts it. Its skeleton data loads
 * when someone first waits for it with [onLoaded]; from then on the landscape's ticker plays it.
 */
open class CatActor(private val landscape: VillageLandscape) : DisplayObject() {
    val landscapeView: LandscapeView = landscape.landscapeView
    private val world = Vector3(0f)
    private var atlas = ""
    private var folder = ""
    private var files = emptyArray<String>()
    private var defaultAnimation: String? = null
    private var script: ActorController? = null
    private val onTick: (Long) -> Unit = { spine.update(it / 1000f) }

    @get:JvmName("spineValue") val spine = SpineObject()
    /** Facing code: 1 = left (-x), 2 = right (+x). */
    @get:JvmName("directionValue") @set:JvmName("directionAssign") var direction = 2
    var flipX = false
    @get:JvmName("worldXValue") @set:JvmName("worldXAssign") var worldX: Float
        get() = world.data[0]
        set(v) = place(v, world.data[1], world.data[2])
    @get:JvmName("worldZValue") @set:JvmName("worldZAssign") var worldZ: Float
        get() = world.data[2]
        set(v) = place(world.data[0], world.data[1], v)
    /** The x in the parent container; setting it moves the world x under that point. */
    @set:JvmName("screenXAssign") var screenX: Float
        get() = x
        set(v) {
            worldX = landscape.projector.toWorldX(v, worldZ)
        }
    @get:JvmName("worldPositionValue") val worldPosition: Vector3 get() = Vector3(world.data[0], world.data[1], world.data[2])
    @get:JvmName("worldPositionXZValue") val worldPositionXZ: Vector2 get() = Vector2(world.data[0], world.data[2])
    /** The depth the lighting reads: the world z. */
    val distanceMeters: Float get() = worldZ
    val atlasPath: String get() = atlas
    val skeletonFolder: String get() = folder

    fun getWorldX() = worldX
    fun setWorldX(v: Float) { worldX = v }
    fun getWorldY() = world.data[1]
    fun setWorldY(v: Float) = place(world.data[0], v, world.data[2])
    fun getWorldZ() = worldZ
    fun setWorldZ(v: Float) { worldZ = v }
    fun setScreenX(v: Float) { screenX = v }
    fun getWorldPosition() = worldPosition
    fun setWorldPosition(p: Vector3) = place(p.data[0], p.data[1], p.data[2])
    fun getWorldPositionXZ() = worldPositionXZ
    fun setWorldPositionXZ(p: Vector2) = place(p.data[0], world.data[1], p.data[1])
    fun setWorldPositionXY(p: Vector2) = place(p.data[0], p.data[1], world.data[2])
    fun getDirection() = direction
    fun setDirection(d: Int) { direction = d }

    private fun place(x: Float, y: Float, z: Float) {
        world.data[0] = x
        world.data[1] = y
        world.data[2] = z
        this.x = landscape.projector.toScreenX(x, z)
        this.y = landscape.projector.toScreenY(z) + y
    }

    fun setAtlas(path: String) { atlas = path }
    fun setAtlasPath(path: String) = setAtlas(path)
    fun setFolder(path: String) { folder = path }
    fun setSkeletonPath(path: String) = setFolder(path)
    fun setSkeletons(names: Array<String>) { files = names }
    fun setSkeletonFiles(names: Array<String>) = setSkeletons(names)
    fun setDefaultAnimation(name: String) { defaultAnimation = name }
    fun setAnimationName(name: String) = setDefaultAnimation(name)
    fun getSpine(): SpineObject = spine
    fun getSpineObject(): SpineObject = spine
    fun getSkeleton(): SpineObject = spine

    /** Runs cb with the loaded skeleton, loading it first if no one has yet (not once disposed). */
    fun onLoaded(cb: (CatActor) -> Unit) {
        if (!spine.isLoaded()) load()
        if (spine.isLoaded()) cb(this)
    }

    /** The actor is ready for scripts once its skeleton is loaded. */
    fun onInit(cb: (CatActor) -> Unit) = onLoaded(cb)

    private fun load() {
        if (isDisposed) return
        spine.load(SkeletonData.load(files.map { "spine/$folder/${it.removeSuffix(".skel")}.json" }))
        defaultAnimation?.let { spine.setAnimation(0, it, true) }
        spine.update(0f)
        landscapeView.getContext().ticker.addListener(onTick)
    }

    /** Runs the block after the current frame. */
    fun doAfter(block: () -> Unit) {
        landscapeView.getContext().getThreadController().postLater(block)
    }

    fun findBone(name: String): SpineBone = spine.findBone(name)

    fun getBonePosition(name: String): Vector2 = findBone(name).computeWorldPosition()

    fun getBone(name: String): Vector2 = getBonePosition(name)

    /** World (x, y) of the skeleton's slot, placed by the bone of that name. */
    fun getSlotPosition(slot: String): Vector2 {
        val b = getBonePosition(slot)
        val sign = if (direction == 2) 1f else -1f
        return Vector2(worldX + b.data[0] * scale * sign, getWorldY() + b.data[1] * scale)
    }

    fun getScript(): ActorController? = script

    /** Makes c this actor's controller and starts it, ending the one before. */
    fun runScript(c: ActorController) {
        script?.finish()
        script = c
        c.start()
    }

    override fun drawPlaceholder(canvas: Canvas, paint: Paint) {
        if (!spine.isLoaded()) return
        val t = spine.tint
        fun ch(c: Int, i: Int) = (c * t[i] + 255 * t[i + 4]).toInt().coerceIn(0, 255)
        paint.color = Color.argb(
            (ch(255, 3) * spine.getAlpha()).toInt(),
            ch(nameHash shr 16 and 255, 0), ch(nameHash shr 8 and 255, 1), ch(nameHash and 255, 2)
        )
        val (w, h) = spine.size.let { it[0] to it[1] }
        canvas.drawRect(-w / 2, -h, w / 2, 0f, paint)
    }

    override fun dispose() {
        landscapeView.getContext().ticker.removeListener(onTick)
        script?.finish()
        super.dispose()
    }
}
