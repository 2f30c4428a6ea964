package app.farm

import action.Action
import action.LookAtAction
import action.MoveAction
import action.SetOffsetAction
import action.ThinkingAction
import actor.CatActor
import debug.DebugFlags
import event.EventBus
import geom.Vector2
import geom.Vector3
import rand.SeededRandom
import rs.core.p
import rs.lib.mp.pixi.Container
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import scripts.Script
import util.DirectionUtil
import util.Seeds
import kotlin.math.hypot
import kotlin.math.min
import kotlin.reflect.KClass

private const val IDLE_CLIP = "idle/0"

/** Closer than this (world units) a move's target counts as reached before it starts. */
private const val ARRIVED = 0.5f

/** How far (world units) the walkable ground reaches in front of and behind the route nodes. */
private const val GROUND_MARGIN = 50f

/**
 * A village figure driven by a queue of commands. Started as a script, it prepares, loads its
 * skeleton and sets itself up (queuing its first commands); each tick it runs the current command,
 * moves by its velocity and keeps an idle or walk clip on. A finished command hands over to a
 * [ThinkingAction], which takes the next one or asks [onSetup] for more. Hooks form chains: each
 * base link calls the next, so an override of any link calls super to go on. Ticks come in
 * milliseconds; commands get seconds.
 */
abstract class DirectionalSpineActor(val name: String, val actor: CatActor, val flags: Int) : Actor() {
    object InertiaMode {
        val INERTIA = Actor.InertiaMode.INERTIA
        val NO_INERTIA = Actor.InertiaMode.NO_INERTIA
    }

    enum class TurnMode { BY_ANIMATION, INSTANT }

    /** Faces side 0 (-x) or 1 (+x), through the turn clips. */
    open class SideAction(side: Int) : LookAtAction(side + 1)

    /** The leaving step before the end: the actor is hidden, its items go, its sound stops. */
    open class ReleaseAction : Action() {
        override fun describe() = "release"
        override fun start() {
            character.actor.setVisible(false)
            character.release()
            finish()
        }
    }

    // ---- context ----
    val actorObject: CatActor get() = actor
    val displayObject: CatActor get() = actor
    val spine: SpineObject get() = actor.spine
    @get:JvmName("landscapeValue") val landscape: VillageLandscape = actor.landscapeView.getLandscape()
    val villageLandscape: VillageLandscape get() = landscape
    @get:JvmName("landscapeStateValue") val landscapeState: Village = landscape.getVillage()
    @get:JvmName("eventDispatcherValue") val eventDispatcher: EventBus get() = landscapeState.eventBus
    val container: Container get() = landscapeState.getContainer()
    lateinit var hostActor: HostActor
    val randomSource = SeededRandom((Seeds.seed() + name.hashCode()).toInt())
    var isDebug = DebugFlags.isVerbose

    /** Set by scenes that must run alone (each actor's controller runs one scene at a time). */
    private var exclusive = false
    @get:JvmName("speedMultiplierValue") var speedMultiplier = 1f

    /** Seconds since the actor set itself up. */
    @get:JvmName("elapsedValue") var elapsed = 0f
        private set

    fun getLandscape() = landscape
    fun getLandscapeState() = landscapeState
    fun getEventDispatcher() = eventDispatcher
    fun getRandom() = randomSource
    fun getSpeedMultiplier() = speedMultiplier
    fun getElapsed() = elapsed
    fun hasFlag(bit: Int): Boolean = flags and bit != 0
    fun setVerbose(v: Boolean) { isDebug = v }
    fun setExclusive(b: Boolean) { exclusive = b }
    fun setSticky(b: Boolean) = setExclusive(b)

    // ---- command queue ----
    val cmdQueue = ArrayDeque<Action>()
    var currentAction: Action? = null
        private set
    var cmdClass: KClass<*>? = null
        private set
    @get:JvmName("cmdFactoryValue") val cmdFactory = CommandFactory(this)
    @get:JvmName("actionFactoryValue") val actionFactory: CommandFactory get() = cmdFactory

    /** When set, it (instead of [onSetup]) gets the turn whenever the queue runs dry. */
    var interruptCallback: ((DirectionalSpineActor) -> Unit)? = null
    /** Keeps a RunScriptAction current after its script ends. */
    var keepAlive = false
    /** The actors that wait for each other at barriers. */
    var barrierGroup: List<DirectionalSpineActor> = listOf(this)
    private val childScripts = ArrayList<Script>()
    private var initialized = false
    private var enabled = false
    private var tickCount = 0
    private var setupTick = -1
    private var thinkLater = false

    fun getCurrentActionClass() = cmdClass
    fun getCmdFactory() = cmdFactory
    fun getActionFactory() = cmdFactory

    /** Queues a command made from the class and arguments; nothing starts. */
    fun addCmdOfClass(cls: KClass<out Action>, vararg args: Any?) = addCmd(cmdFactory.create(cls, args.toList()))
    fun append(cls: KClass<out Action>, vararg args: Any?) = addCmdOfClass(cls, *args)
    fun addCmd(cls: KClass<out Action>, vararg args: Any?) = addCmdOfClass(cls, *args)
    fun setAction(a: Action) = addCmd(a)
    fun addCmd(a: Action) = cmdQueue.addLast(a.also { it.character = this })

    /** Makes a command and switches to it now, past the queue. */
    fun pushCommand(cls: KClass<out Action>, vararg args: Any?) =
        switchState(cmdFactory.create(cls, args.toList()).also { it.character = this })
    fun push(cls: KClass<out Action>, vararg args: Any?) = pushCommand(cls, *args)
    fun setAction(cls: KClass<out Action>, vararg args: Any?) = pushCommand(cls, *args)

    /**
     * The command becomes current before it starts: its start may already switch on. A dry queue
     * asks for more ([onSetup]) at most once a tick; a second time waits for the next tick, so
     * commands that all finish at once can't loop within one.
     */
    open fun switchState(a: Action) {
        currentAction = a
        cmdClass = a.actionClass
        thinkLater = false
        if (isDebug) p("$name: ${a.describe()}")
        if (a is ThinkingAction && cmdQueue.isEmpty()) {
            thinkLater = setupTick == tickCount
            if (thinkLater) return
            setupTick = tickCount
        }
        a.start()
    }

    fun advanceQueue() = switchState(cmdQueue.removeFirstOrNull() ?: ThinkingAction().also { it.character = this })
    fun removeCmd(pred: (Action) -> Boolean): Boolean = cmdQueue.removeAll(pred)
    fun clearCommands() = cmdQueue.clear()
    fun clearCmds() = clearCommands()

    /** Chain 10: the queue ran dry; queue more here. */
    open fun onSetup() {}
    protected fun startQueue() = pushCommand(ThinkingAction::class)

    /** Runs a script beside this actor, ticked by it until it finishes. */
    fun execute(script: Script) {
        childScripts.add(script)
        script.start()
    }

    // ---- clips ----
    internal var autoIdle = true
    private var playTrackOwner: Action? = null
    val trackEntries: List<SpineTrackEntry?> get() = (0..SpineObject.MAX_TRACK).map { spine.state.getCurrent(it) }
    val trackAnimations: List<String?> get() = trackEntries.map { it?.animationName }
    val walkTransitions: Set<String> get() = spine.animationNames.filterTo(HashSet()) { it.startsWith("walk/transition/") }

    /**
     * Sets the clip on the track (or with [queue] adds it after the clips there) at the speed of
     * chain 1, blending in from the track's clip over chain 2. Null if the skeleton lacks it.
     */
    fun playAnimation(track: Int, name: String, loop: Boolean, queue: Boolean = false): SpineTrackEntry? {
        if (!spine.hasAnimation(name)) return null
        val from = spine.state.getCurrent(track)?.animationName ?: ""
        val e = spine.setAnimation(track, name, loop, queue)
        e.setTimeScale(getSpeedFor(track, name))
        e.mixDuration = getTransitionDuration(from, name)
        return e
    }

    fun playAnim(track: Int, name: String, loop: Boolean, queue: Boolean = false) = playAnimation(track, name, loop, queue)
    /**
     * Plays the clip for the current command: its first call sets the track, later ones queue.
     * A [blocking] clip finishes the command when it completes, if that is still current.
     */
    fun playTrack(track: Int, name: String, blocking: Boolean = false, loop: Boolean = false): SpineTrackEntry? {
        val a = currentAction
        val e = playAnimation(track, name, loop, a != null && playTrackOwner === a)
        playTrackOwner = a
        if (blocking) e?.runOnComplete { if (currentAction === a) pushCommand(ThinkingAction::class) }
        return e
    }

    fun playIdle() { playAnimation(0, resolveDirAnim(0f, false), true) }

    /** Plays the turn clips from [fromAnim] (with the flip clips if [reversed]), then calls back. */
    fun playTurn(reversed: Boolean, fromAnim: String, onComplete: () -> Unit) =
        playTurnClips(fromAnim, resolveDirAnim(0f, false), reversed, onComplete)

    /** Once the track is empty or its clip complete: onDone, then the next command. */
    fun waitForTrackThen(track: Int, dt: Float, onDone: () -> Unit = {}) {
        val e = spine.state.getCurrent(track)
        if (e != null && !e.isComplete()) return
        onDone()
        pushCommand(ThinkingAction::class)
    }

    fun doTrack(track: Int, dt: Float, onDone: () -> Unit = {}) = waitForTrackThen(track, dt, onDone)
    fun advanceTrack(track: Int, dt: Float, onDone: () -> Unit = {}) = waitForTrackThen(track, dt, onDone)
    fun runSpineOnBusy(track: Int, dt: Float, onDone: () -> Unit = {}) = waitForTrackThen(track, dt, onDone)
    fun updateTrack(track: Int, dt: Float, onDone: () -> Unit = {}) = waitForTrackThen(track, dt, onDone)

    /** The angle in a clip name: "walk/45" and "walk/from_45" give 45, others 0. */
    fun getAnimAngle(name: String): Int = name.substringAfterLast('/').removePrefix("from_").toIntOrNull() ?: 0
    fun getTrackAngle(e: SpineTrackEntry): Float = getAnimAngle(e.animationName ?: "").toFloat()

    fun resetPose() {
        spine.setToSetupPose()
        updateDirection()
    }
    /** Readies the actor: setup pose, idle clip; shown at once if flag 1 placed it, else on entering or walking. */
    fun prepareActor() {
        resetPose()
        playIdle()
        actor.setVisible(hasFlag(1))
    }

    // chain 1: clip speed
    open fun getSpeedFor(track: Int, name: String): Float = getSpeedScale(track, name)
    open fun getSpeedScale(track: Int, name: String): Float = getAnimSpeed(track, name)
    open fun getAnimSpeed(track: Int, name: String): Float = getSpeedForAnim(track, name)
    open fun getSpeedForAnim(track: Int, name: String): Float = animationSpeed(track, name)
    open fun animationSpeed(track: Int, name: String): Float = 1f

    // chain 2: blend time from one clip to the next
    open fun getTransitionDuration(cur: String, next: String): Float = getMixDuration(cur, next)
    open fun getMixDuration(cur: String, next: String): Float = 0.2f

    // chain 3: the turn clip played on leaving or coming into a clip; null = none
    open fun resolveWalkAnimation(anim: String, leaving: Boolean): String? = mapWalkAnimation(anim, leaving)
    open fun mapWalkAnimation(anim: String, leaving: Boolean): String? = resolveRotationAnim(anim, leaving)
    open fun resolveRotationAnim(anim: String, leaving: Boolean): String? = getWalkAnimation(anim, leaving).ifEmpty { null }
    open fun getWalkAnimation(anim: String, leaving: Boolean): String = ""

    /** Chain 4: the clips that flip the facing between two clips; null = none. */
    open fun findFlipAnimations(cur: String, next: String): Array<String>? = arrayOf("$moveMode/turn")

    /** Chain 5: the speed moves pull with (units/s) = base speed x factor (getMoveSpeed) = clip's speed (getClipSpeed). */
    open val pullSpeed: Float get() = baseMoveSpeed * getMoveSpeed()
    open fun getMoveSpeed(): Float = getClipSpeed() / baseMoveSpeed
    /** The move speed of the clip on track 0 (0 unless it is a move clip). */
    open fun getClipSpeed(): Float =
        if (trackAnimations[0] in getMoveAnimNames()) baseMoveSpeed * (if (moveMode == "walk") walkSpeed else 1f) else 0f

    /** Chain 6: the clip for moving at [speed] ([walking]) or standing. */
    open fun resolveDirAnim(speed: Float, walking: Boolean): String =
        if (walking && speed >= minSpeed) "$moveMode/0" else IDLE_CLIP

    /** Chain 7: the clips during which the actor moves. */
    open fun getMoveAnimNames(): Set<String> =
        setOf("walk/0", "walk/turn", "run/0", "run/turn") + walkTransitions

    private fun playTurnClips(from: String, to: String, flip: Boolean, done: () -> Unit) {
        val clips = listOfNotNull(resolveWalkAnimation(from, true)) +
            (if (flip) findFlipAnimations(from, to)?.toList().orEmpty() else emptyList()) +
            listOfNotNull(resolveWalkAnimation(to, false))
        var last: SpineTrackEntry? = null
        for (c in clips) playAnimation(0, c, false, last != null)?.let { last = it }
        last?.runOnComplete(done) ?: done()
    }

    /** Turns to the facing code through the turn clips, then calls back. */
    internal fun turnTo(d: Int, done: () -> Unit) {
        if (d == direction) return done()
        direction = d
        direction2 = DirectionUtil.toSign(d)
        val idle = resolveDirAnim(0f, false)
        playTurnClips(trackAnimations[0] ?: idle, idle, true) {
            updateDirection()
            done()
        }
    }

    // ---- direction and motion ----
    /** Facing code (1 = -x, 2 = +x); assigning only stores it, [updateDirection] shows it. */
    @get:JvmName("directionValue") @set:JvmName("directionAssign") var direction = 2
    /** Travel direction as a sign, -1f or +1f. */
    @get:JvmName("direction2Value") var direction2 = 1f
    var moveMode = "walk"
    var rotationMode = TurnMode.INSTANT
    @set:JvmName("inertiaModeAssign") var inertiaMode = Actor.InertiaMode.INERTIA

    /** This actor's factor on the walk speed. */
    @set:JvmName("walkSpeedAssign") var walkSpeed = 1f
    var walkMoveSpeed = 60f
    var runMoveSpeed = 200f
    /** More inertia makes the velocity follow the pull more slowly. */
    var inertiaScale = 1f
    /** Below this speed the actor stands (chain 6); maxSpeed and fastSpeed are thresholds kept for subclasses. */
    var minSpeed = 1f
    var maxSpeed = 1f
    var fastSpeed = 1f
    val baseMoveSpeed: Float get() = if (moveMode == "run") runMoveSpeed else walkMoveSpeed
    @get:JvmName("stopDistanceValue") var stopDistance = 2f
    /** How far before a segment's end a move hands over to the next one. */
    var brakingDistance = 0f
    @get:JvmName("velocityValue") var velocity = Vector3(0f)
    @get:JvmName("worldSpacePosValue") val worldSpacePos: Vector2 get() = actor.getWorldPositionXZ()
    /** Added to the ends of the segments the actor walks. */
    val offset = Vector2()
    /** Where the current segment move started. */
    var moveStart = Vector2()
    /** Sideways pull while moving, times the facing sign. */
    var heightOffset = 0f
    private var steered = false
    private var blocked = false
    private var currentNode = -1
    @get:JvmName("routeGraphValue") var routeGraph: RouteGraph = landscapeState.routeGraph
        set(value) {
            field = value
            currentNode = -1
        }

    fun getDirection() = direction
    fun getDirection2() = direction2
    fun getStopDistance() = stopDistance
    fun getVelocity() = velocity
    fun getWorldSpacePos() = worldSpacePos
    fun getRouteGraph() = routeGraph
    fun setInertiaMode(m: Actor.InertiaMode) { inertiaMode = m }
    fun setWalkSpeed(v: Float) { walkSpeed = v }
    fun setOffset(v: Vector2) = offset.set(v.data[0], v.data[1])
    fun setBlocked(b: Boolean) { blocked = b }
    fun setDirection(d: Int) {
        direction = d
        direction2 = DirectionUtil.toSign(d)
        updateDirection()
    }

    /** Shows [direction] on the actor. */
    fun updateDirection() = actor.setDirection(direction)
    /** True while the shown facing differs from [direction] (mid-turn). */
    fun isFlipped() = actor.getDirection() != direction

    /**
     * Steers the velocity toward [target]: with inertia it closes 10 / stopDistance of the gap a
     * second (slower by inertiaScale), without it takes the target at once.
     */
    fun applyForce(target: Vector3, stopDistance: Float, dt: Float) {
        steered = true
        val k = if (inertiaMode == Actor.InertiaMode.NO_INERTIA) 1f
        else min(1f, dt * 10f / (stopDistance.coerceAtLeast(0.01f) * inertiaScale))
        for (i in 0..2) velocity.data[i] += (target.data[i] - velocity.data[i]) * k
    }

    fun applyForceVec(target: Vector2, stopDistance: Float, dt: Float) =
        applyForce(Vector3(target.data[0], 0f, target.data[1]), stopDistance, dt)
    /** Keeps the actor on the village's ground: the z range of its route nodes, widened by [GROUND_MARGIN]. */
    fun constrainToBounds(dt: Float) {
        val g = landscapeState.routeGraph
        actor.setWorldZ(actor.getWorldZ().coerceIn(g.minZ - GROUND_MARGIN, g.maxZ + GROUND_MARGIN))
    }

    /**
     * Starts a move to the segment's end (plus [offset]): shows the actor, faces the end (through
     * turn clips when turning by animation) and plays the walk clip. False if already there.
     */
    fun changeDirection(segmentIndex: Int): Boolean {
        moveStart = worldSpacePos
        val target = routeGraph.segment(segmentIndex).endPoint() + offset
        val dx = target.data[0] - moveStart.data[0]
        if (hypot(dx, target.data[1] - moveStart.data[1]) < ARRIVED) return false
        actor.setVisible(true)
        val d = if (dx > 0f) 2 else if (dx < 0f) 1 else direction
        val walk = resolveDirAnim(baseMoveSpeed, true)
        val a = currentAction
        if (d != direction && rotationMode == TurnMode.BY_ANIMATION) {
            turnTo(d) { if (currentAction === a) playAnimation(0, walk, true) }
        } else {
            setDirection(d)
            if (trackAnimations[0] != walk) playAnimation(0, walk, true)
        }
        return true
    }

    /** A move reached the node: path finding goes on from there. */
    fun onTrackEnd(segmentIndex: Int) { currentNode = segmentIndex }

    fun resetMovement() {
        velocity = Vector3(0f)
        offset.set(0f, 0f)
        moveStart = worldSpacePos
        currentNode = -1
        playIdle()
    }

    // ---- projections: world (x, z) or (x, y, z) to image (screen) space and back; world y points down ----
    fun toImageSpace2(world: Vector2): Vector2 =
        landscape.projector.let { Vector2(it.toScreenX(world.data[0], world.data[1]), it.toScreenY(world.data[1])) }

    fun toImageSpace3(w: Vector3): Vector3 = landscape.projector.let {
        Vector3(it.toScreenX(w.data[0], w.data[2]), it.toScreenY(w.data[2]) + w.data[1], w.data[2])
    }

    /** Back from image space: the point on the ground (y = 0) that shows at image (x, y). */
    fun fromImageSpace3(i: Vector3): Vector3 = landscape.projector.let {
        val z = it.toWorldZ(i.data[1])
        Vector3(it.toWorldX(i.data[0], z), 0f, z)
    }

    /** The image point [img] as seen at depth [worldZ]: img itself, as world y shows unscaled at any depth. */
    fun toImageSpaceAt(img: Vector2, worldZ: Float): Vector2 = img.copy()

    fun computeDeltaWS(from: Vector2, to: Vector2): Vector2 = toImageSpace2(to) - toImageSpace2(from)

    // ---- routes ----
    /** Queues moves along the route to the node; returns how many (0: there already, or no way). */
    fun moveToRouteNode(node: Int): Int {
        val moves = pathFromHere(node)
        moves.forEach { addCmd(MoveAction(it, MoveAction.MoveType.MOVE)) }
        return moves.size
    }

    fun walkTo(node: Int) = moveToRouteNode(node)
    /** Queues moves to the nodes after [from] on the route up to [to]. */
    fun addRouteSegments(from: Int, to: Int) =
        routeGraph.path(from, to).drop(1).forEach { addCmd(MoveAction(it, MoveAction.MoveType.MOVE)) }

    /**
     * Puts at the queue's front the moves from here through the nodes; with [useOffset] the last
     * one ends at its node plus the offset set now.
     */
    internal fun insertRouteMoves(nodes: IntArray, useOffset: Boolean) {
        val ids = ArrayList<Int>()
        nodes.forEachIndexed { i, n -> ids += if (i == 0) pathFromHere(n) else routeGraph.path(nodes[i - 1], n).drop(1) }
        val moves = ids.map<Int, Action> { MoveAction(it, MoveAction.MoveType.MOVE) }.toMutableList()
        if (useOffset && ids.isNotEmpty()) {
            moves[moves.size - 1] = MoveAction(ids.last(), MoveAction.MoveType.MOVE_OFFSET)
            moves.add(moves.size - 1, SetOffsetAction(offset.copy()))
        }
        moves.asReversed().forEach {
            it.character = this
            cmdQueue.addFirst(it)
        }
    }

    /**
     * The route nodes to [node], entered where the whole walk from here is shortest, without the
     * first one if the actor stands on it (or by it, braked, after a move reached it).
     */
    private fun pathFromHere(node: Int): List<Int> {
        val pos = worldSpacePos
        fun away(n: Int) = (routeGraph.getPoint(n) - pos).let { hypot(it.data[0], it.data[1]) }
        fun length(p: IntArray) = (1 until p.size).sumOf { (routeGraph.getPoint(p[it]) - routeGraph.getPoint(p[it - 1])).let { d -> hypot(d.data[0], d.data[1]).toDouble() } }
        val path = routeGraph.nodeIds.map { routeGraph.path(it, node) }.filter { it.isNotEmpty() }
            .minByOrNull { away(it[0]) + length(it) } ?: return emptyList()
        return path.filterIndexed { i, n -> i > 0 || away(n) >= ARRIVED && (n != currentNode || away(n) > brakingDistance + ARRIVED) }
    }

    // ---- props, extra skeletons, sound ----
    private class Item(val side: Int, val scale: Float, val rotation: Float, val offset: Vector2, val pivot: Vector2)

    private val items = LinkedHashMap<String, Item>()
    private val skeletons = ArrayList<CatActor>()
    private var currentSound: SoundHandle? = null

    /**
     * A new hidden figure named [name] from this actor's skeleton folder, added to the actor
     * layer once loaded (unless the village is gone by then).
     */
    fun loadSkeleton(name: String, animation: String, scale: Float, onLoaded: (CatActor) -> Unit = {}): CatActor {
        val c = CatActor(landscape)
        c.setAtlas(actor.atlasPath)
        c.setFolder(actor.skeletonFolder)
        c.setSkeletons(arrayOf("$name.skel"))
        c.setDefaultAnimation(animation)
        c.scale = scale
        c.setVisible(false)
        c.name = name
        skeletons.add(c)
        c.onLoaded {
            if (!landscapeState.isDisposed) container.addChild(it)
            onLoaded(it)
        }
        return c
    }

    fun startAnim(name: String, animation: String, scale: Float, onLoaded: (CatActor) -> Unit = {}) =
        loadSkeleton(name, animation, scale, onLoaded)
    /** True once the actor's skeleton and those of [loadSkeleton] are loaded. */
    internal fun isLoaded() = spine.isLoaded() && skeletons.all { it.spine.isLoaded() || it.isDisposed }

    /**
     * Puts the figure named [name] in hand [side]: each tick it follows the hand bone plus
     * [offset], shown with the actor. Attaching a name again replaces it.
     */
    fun attachItem(side: Int, layer: Int, name: String, skin: String?, rotation: Float, scale: Float, offset: Vector2,
                   pivot: Vector2 = Vector2(0f), p9: Float = 0f, p10: Float = 0f) {
        items[name] = Item(side, scale, rotation, offset, pivot)
    }

    fun attachChild(side: Int, layer: Int, name: String, skin: String?, rotation: Float, scale: Float, offset: Vector2,
                    pivot: Vector2 = Vector2(0f), p9: Float = 0f, p10: Float = 0f) =
        attachItem(side, layer, name, skin, rotation, scale, offset, pivot, p9, p10)
    fun attachTool(side: Int, layer: Int, name: String, skin: String?, rotation: Float, scale: Float, offset: Vector2,
                   pivot: Vector2 = Vector2(0f), p9: Float = 0f, p10: Float = 0f) =
        attachItem(side, layer, name, skin, rotation, scale, offset, pivot, p9, p10)
    fun addItemSprite(side: Int, layer: Int, name: String, skin: String?, rotation: Float, scale: Float, offset: Vector2,
                      pivot: Vector2 = Vector2(0f), p9: Float = 0f, p10: Float = 0f) =
        attachItem(side, layer, name, skin, rotation, scale, offset, pivot, p9, p10)

    fun detachItem(name: String) {
        items.remove(name) ?: return
        findItem(name)?.setVisible(false)
    }
    fun detachChild(name: String) = detachItem(name)
    fun detachTool(name: String) = detachItem(name)
    fun hideActor(name: String) = detachItem(name)

    /** The prop named so: one this actor loaded, else the newest of its skeleton folder on the actor layer. */
    private fun findItem(name: String): CatActor? = skeletons.firstOrNull { it.name == name }
        ?: container.children.lastOrNull { it is CatActor && it.name == name && it.skeletonFolder == actor.skeletonFolder } as? CatActor

    private fun followItems() {
        val sign = if (actor.getDirection() == 2) 1f else -1f
        val s = actor.scale
        for ((name, item) in items) {
            val c = findItem(name) ?: continue
            val hand = actor.getBonePosition("hand_${item.side}")
            c.setWorldPosition(Vector3(actor.worldX + (hand.data[0] + item.offset.data[0]) * s * sign,
                actor.getWorldY() + (hand.data[1] + item.offset.data[1]) * s, actor.worldZ))
            c.setDirection(actor.getDirection())
            c.scale = s * item.scale
            c.rotation = item.rotation * sign
            c.pivotX = item.pivot.data[0]
            c.pivotY = item.pivot.data[1]
            c.alpha = actor.alpha
            c.setVisible(actor.isVisible)
        }
    }

    /** Plays the sound file; null while sound is off. */
    fun playSound(file: String): SoundHandle? = if (DebugFlags.silent) null else SoundHandle(file)

    /** Keeps the sound as this actor's current one, stopped when the actor goes. */
    fun trackSound(h: SoundHandle?) { currentSound = h }
    fun setCurrentSound(h: SoundHandle?) = trackSound(h)

    /** Drops the items and stops the current sound. */
    internal fun release() {
        currentSound?.stop()
        items.keys.toList().forEach { detachItem(it) }
    }

    // ---- lifecycle ----
    override fun onScriptStart() {
        onPrepare()
        actor.onLoaded {
            if (!isRunning) return@onLoaded
            onActorLoad()
            initialized = true
            setEnabled(true)
            initialize()
            onLoad()
        }
    }

    // chain 8: prepare (at start), then once the skeleton is loaded onActorLoad before the setup, onLoad after it
    open fun onPrepare() = createChild()
    open fun createChild() {}
    open fun onActorLoad() {}
    open fun onLoad() {}
    /** Chain 9: the one-time setup after loading; it ends by starting the queue. */
    open fun initialize() = startQueue()

    fun setEnabled(b: Boolean) {
        if (b == enabled) return
        enabled = b
        if (b) onEnable() else onDisable()
    }

    // chain 13
    open fun onEnable() {}
    open fun onDisable() {}
    override fun onScriptTick(dtMs: Long) = update(dtMs)
    // chain 11, in milliseconds
    open fun update(dt: Long) = onUpdate(dt)
    open fun onUpdate(dt: Long) = doTick(dt)

    open fun doTick(dt: Long) {
        if (!initialized || !isRunning) return
        val s = dt / 1000f
        elapsed += s
        tickCount++
        childScripts.toList().forEach { it.tick(dt) }
        childScripts.removeAll { it.isFinished.also { done -> if (done) it.dispose() } }
        if (thinkLater) {
            thinkLater = false
            setupTick = tickCount
            currentAction?.start()
        } else if (currentAction is ThinkingAction && cmdQueue.isNotEmpty()) advanceQueue()
        currentAction?.update(s)
        if (childScripts.isEmpty() && isRunning) move(s)
    }

    /** Moves by the velocity (braking when nothing pulled), carries the items, keeps a clip on. */
    private fun move(s: Float) {
        if (!steered) applyForce(Vector3(0f), stopDistance, s)
        steered = false
        val v = velocity.data
        actor.setWorldPosition(Vector3(actor.worldX + v[0] * s, actor.getWorldY() + v[1] * s, actor.worldZ + v[2] * s))
        followItems()
        val e = spine.state.getCurrent(0)
        // A move keeps its walk clip even while its speed passes 0 (a stop or a turn back): the
        // clip gives the move its speed.
        if (autoIdle && currentAction !is MoveAction && (e == null || e.isComplete())) {
            val speed = hypot(v[0], v[2])
            val clip = resolveDirAnim(speed, speed >= minSpeed)
            if (e == null || e.animationName != clip || !e.loop) playAnimation(0, clip, true)
        }
    }

    /** Ends the actor's run: the queue is dropped and the script finishes. */
    open fun end() {
        cmdQueue.clear()
        currentAction = null
        setEnabled(false)
        finish()
    }

    // chain 12: teardown; the figures it loaded go with it unless still shown (a finished snowman)
    override fun dispose() {
        onDispose()
        super.dispose()
    }
    open fun onDispose() = unregister()
    open fun unregister() = tearDown()
    open fun tearDown() {
        release()
        skeletons.filter { !it.isVisible }.forEach { it.dispose() }
        cmdQueue.clear()
        childScripts.forEach { it.dispose() }
        childScripts.clear()
        setEnabled(false)
    }
}
