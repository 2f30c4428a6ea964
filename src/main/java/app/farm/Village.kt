package app.farm

import actor.CatActor
import event.EventBus
import geom.Vector2
import rs.core.thread.ThreadController
import rs.lib.mp.pixi.Container
import rs.lib.mp.spine.SpineObject
import kotlin.math.hypot

/**
 * The village while it is shown: the actor layer, the routes, the event bus its actors share, the
 * pig that grandpa's pig scenes share, and the spine objects it keeps past their scenes (the
 * finished snowman).
 */
class Village(landscape: VillageLandscape, private val thread: ThreadController) {
    val rootSprite = Container()
    val routeFactory = RouteFactory.load()
    val navigation: RouteFactory get() = routeFactory
    val routeGraph: RouteGraph get() = routeFactory.routeGraph
    val walkTargets: List<Int> get() = routeFactory.walkTargets
    val runTargets: List<Int> get() = routeFactory.runTargets
    val eventBus = EventBus()
    /** The id of the village cat, as "disappear" events name their target. */
    val actorId = "cat"
    val pigActor = landscape.createFigure("pig")
    var disposed = false
        private set
    val isDisposed: Boolean get() = disposed
    private val kept = LinkedHashSet<SpineObject>()

    init {
        pigActor.visible = false
        rootSprite.addChild(pigActor)
    }

    fun getContainer(): Container = rootSprite

    fun getMainThread(): ThreadController = thread

    fun addSpineObject(o: SpineObject?) {
        if (o != null) kept.add(o)
    }

    /**
     * The node nearest to pos, within maxDist and on the side of pos that direction (a sign)
     * points to, that no shown figure stands on (within FREE_RADIUS); -1 if there is none.
     */
    fun findFreeNode(pos: Vector2, direction: Number, maxDist: Float): Int {
        val side = direction.toFloat()
        val figures = rootSprite.children.filterIsInstance<CatActor>().filter { it.isVisible }
        return routeGraph.nodeIds.map { it to routeGraph.getPoint(it) }
            .filter { (_, p) -> (p.data[0] - pos.data[0]) * side > 0f && dist(p, pos) <= maxDist }
            .filter { (_, p) -> figures.none { f -> dist(f.worldPositionXZ, p) < FREE_RADIUS } }
            .minByOrNull { (_, p) -> dist(p, pos) }?.first ?: -1
    }

    /** Stops the kept animations and takes the actor layer down. */
    fun dispose() {
        disposed = true
        kept.forEach { it.state.clearTracks() }
        kept.clear()
        rootSprite.dispose()
    }

    private fun dist(a: Vector2, b: Vector2) = hypot(a.data[0] - b.data[0], a.data[1] - b.data[1])

    companion object {
        const val FREE_RADIUS = 30f
    }
}
