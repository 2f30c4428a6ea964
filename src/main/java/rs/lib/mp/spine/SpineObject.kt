package rs.lib.mp.spine

import geom.Vector2
import rs.core.event.Signal

/**
 * A skeleton with its animation state. Its data comes with [load]; until then it plays nothing.
 * update(dt) moves the tracks on, poses the bones (blending a clip in from the one it replaced)
 * and then tells [onUpdate], whose listeners may still move bones before the frame is drawn.
 */
class SpineObject {
    private var data: SkeletonData? = null
    private val bones = LinkedHashMap<String, SpineBone>()
    private var alphaValue = 1f
    private val slotAttachments = HashMap<String, String>()
    private val slotColors = HashMap<String, FloatArray>()
    private val slotSkeletons = HashMap<String, SpineObject>()

    /** The whole skeleton's color transform [rMul, gMul, bMul, aMul, rAdd, gAdd, bAdd, aAdd]. */
    private val colorTransform = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)
    /** The color transform the skeleton is drawn with, as last applied. */
    val tint: FloatArray = colorTransform.copyOf()
    @get:JvmName("stateValue") val state = SpineAnimationState(this)
    @get:JvmName("onUpdateValue") val onUpdate = Signal<SpineObject>()
    var isPlaying = true
    @set:JvmName("useCullingValue") var useCulling = true
    val animationNames: Set<String> get() = data?.animations?.keys.orEmpty()

    /** The placeholder box size (width, height) in skeleton units. */
    val size: FloatArray get() = data?.size ?: floatArrayOf(0f, 0f)

    fun load(d: SkeletonData) {
        data = d
        bones.clear()
        d.bones.forEach { (name, p) -> bones[name] = SpineBone(name, p) }
    }

    fun isLoaded(): Boolean = data != null
    fun getState(): SpineAnimationState = state
    fun getOnUpdate(): Signal<SpineObject> = onUpdate
    fun hasAnimation(name: String): Boolean = data?.animations?.containsKey(name) == true

    internal fun animation(name: String): SpineAnimation =
        requireNotNull(data?.animations?.get(name)) { "no animation \"$name\" in this skeleton" }

    /** Sets the clip on the track, or with [add] queues it after the track's last clip. */
    fun setAnimation(track: Int, name: String, loop: Boolean, add: Boolean = false): SpineTrackEntry =
        if (add) state.addAnimation(track, name, loop, 0f) else state.setAnimation(track, name, loop)

    fun setDefaultMix(mix: Float) {
        state.defaultMix = mix
    }

    /** Shows [name] in the slot; "" clears it. */
    fun setAttachment(slot: String, name: String) {
        if (name.isEmpty()) slotAttachments.remove(slot) else slotAttachments[slot] = name
    }

    fun setSlotColorTransform(slot: String, t: FloatArray, applyNow: Boolean = false) {
        slotColors[slot] = t.copyOf()
        if (applyNow) applyColorTransform()
    }

    /** The skeleton's color transform, reset to identity, to fill in and then [applyColorTransform]. */
    fun requestColorTransform(): FloatArray = colorTransform.apply { fill(1f, 0, 4); fill(0f, 4, 8) }
    fun applyColorTransform() { colorTransform.copyInto(tint) }
    fun setUseCulling(value: Boolean) { useCulling = value }
    fun getAlpha(): Float = alphaValue
    fun setAlpha(value: Float) { alphaValue = value.coerceIn(0f, 1f) }

    fun findBone(name: String): SpineBone = requireNotNull(bones[name]) { "no bone \"$name\" in this skeleton" }

    /** The bone's position in track 0's clip at [time] seconds. */
    fun getBonePosition(bone: String, time: Float): Vector2 {
        val b = findBone(bone)
        val p = state.getCurrent(0)?.let { sample(it, bone, time) } ?: b.setup
        return Vector2(p[0], p[1])
    }

    fun setBonePosition(bone: String, p: Vector2) {
        val b = findBone(bone)
        b.x = p.data[0]
        b.y = p.data[1]
    }

    /** Draws [child] inside the slot; the numbers place it there (kept as given). */
    fun attachSkeletonToSlot(
        slot: String, name: String, f1: Float, f2: Float, f3: Float, f4: Float, f5: Float,
        offsetX: Float, offsetY: Float, f8: Float, flag: Boolean, child: SpineObject
    ) {
        slotSkeletons[slot] = child
        slotAttachments[slot] = name
    }

    fun removeSkeletonFromSlot(slot: String) {
        slotSkeletons.remove(slot)
        slotAttachments.remove(slot)
    }

    fun setToSetupPose() {
        bones.values.forEach { it.x = it.setup[0]; it.y = it.setup[1] }
    }

    fun update(dt: Float) {
        if (!isPlaying || data == null) return
        state.update(dt)
        setToSetupPose()
        for (i in 0..MAX_TRACK) {
            val e = state.getCurrent(i) ?: continue
            if (e.delay > 0f) continue
            for (b in bones.values) {
                val to = sample(e, b.name, e.trackTime)
                val from = e.mixingFrom?.let { sample(it, b.name, it.trackTime) }
                if (to == null && from == null) continue
                val a = if (from == null || e.mixDuration <= 0f) 1f else (e.mixTime / e.mixDuration).coerceIn(0f, 1f)
                val f = from ?: floatArrayOf(b.x, b.y)
                val t = to ?: floatArrayOf(b.x, b.y)
                b.x = f[0] + (t[0] - f[0]) * a
                b.y = f[1] + (t[1] - f[1]) * a
            }
        }
        onUpdate.dispatch(this)
    }

    /** The keyed (x, y) of the bone in the entry's clip at time t, or null if the clip doesn't key it. */
    private fun sample(e: SpineTrackEntry, bone: String, t: Float): FloatArray? {
        val keys = e.animation.bones[bone] ?: return null
        val d = e.animation.duration
        val time = if (e.loop && d > 0f) t % d else t.coerceAtMost(d)
        val i = keys.indexOfFirst { it[0] > time }
        if (i <= 0) return keys[if (i == 0) 0 else keys.size - 1].let { floatArrayOf(it[1], it[2]) }
        val (a, b) = keys[i - 1] to keys[i]
        val k = (time - a[0]) / (b[0] - a[0])
        return floatArrayOf(a[1] + (b[1] - a[1]) * k, a[2] + (b[2] - a[2]) * k)
    }

    companion object {
        const val MAX_TRACK = 5
    }
}
