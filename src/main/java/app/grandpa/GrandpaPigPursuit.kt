/*
 * Runs a scene in which the pig runs ahead of the grandpa. addCommands queues init, prepare, a
 * Chase and a Walk from a random screen edge to the far end of a route built from the walk or run
 * targets. onUpdate then moves the pig beside the grandpa every frame and plays pig sounds at
 * random intervals.
 */
package app.grandpa

import action.Chase
import action.EndAction
import action.Walk
import actor.CatActor
import geom.Vector2
import rand.SeededRandom
import util.DirectionUtil
import kotlin.random.Random

class GrandpaPigPursuit (controller: Controller, actor: CatActor): GrandpaActor("grandpa_pig_pursuit", controller, actor, 0) {
    private var nextSoundTime = 0f
    /**
     * Chosen once, on first use in init, with an even chance of either list; the same list later
     * supplies the Walk target.
     */
    private val targets: List<Int> by lazy {
        if (randomSource.nextBoolean()) {
            landscapeState.walkTargets
        } else {
            landscapeState.runTargets
        }
    }
    private val pigSpine = landscapeState.pigActor.spine
    private val random = SeededRandom(2)
    init {
        routeGraph = landscapeState.routeFactory.buildRouteGraph(targets)
        originOffset.coords[1] = -30f
    }
    override fun onPrepare () {
        super.onPrepare()
        landscapeState.pigActor.onLoaded { pigSpine.setAnimation(0, "run", true) }
    }
    override fun onDispose () {
        super.onDispose()
        if (landscapeState.pigActor.stage != null) landscapeState.rootSprite.removeChild(landscapeState.pigActor)
    }
    override fun addCommands () {
        addCmdOfClass(GrandpaActor.Init::class)
        addCmdOfClass(GrandpaActor.Prepare::class)
        addCmdOfClass(Chase::class, this)
        // Gives -1 or +1. At +1 the actor starts at the left edge (x 0) and walks to the last
        // target; at -1 it starts at the right edge (bounds width) and walks to the first.
        val direction = randomSource.nextInt(2) * 2 - 1
        val offset = Vector2(if (direction > 0) 0f else landscape.model().bounds.width(), 0f)
        // Each pass snaps Z to the route point nearest where the previous pass left the actor,
        // then moves it back to the edge, so repeated passes let X and Z settle together.
        for (i in 0 until 5) {
            val p = routeGraph.nearestPoint(actor.worldPositionXZ)
            actor.setWorldZ(p.coords[1] + originOffset.coords[1])
            actor.screenX = container.globalToLocal(offset).coords[0]
        }
        // Moves the start 240 further out, against the walking direction; for example, at +1 the
        // actor starts 240 left of the left edge.
        actor.worldX = actor.worldX - direction * 240f
        setDirection(DirectionUtil.toDirection(direction))
        val target = if (direction > 0) targets.last() else targets.first()
        addCmdOfClass(Walk::class, target)
        super.addCommands()
    }
    override fun onUpdate (dt: Long) {
        super.onUpdate(dt)
        // Plays one of pig1.ogg to pig5.ogg, then schedules the next sound 1 to 3 units later,
        // because the upper bound 4 is exclusive.
        if (elapsed > nextSoundTime) {
            playSound("pig" + (random.nextInt(5) + 1) + ".ogg")
            nextSoundTime = elapsed + Random.nextInt(1, 4)
        }
        landscapeState.pigActor.visible = true
        landscapeState.pigActor.flipX = true
        landscapeState.pigActor.setDirection(actor.direction)
        landscapeState.pigActor.setWorldPosition(actor.worldPosition)
        // The pig is kept 200 away along X, on the side given by the sign of direction2.
        if (direction2 > 0) landscapeState.pigActor.worldX += 200f
        else landscapeState.pigActor.worldX -= 200f
    }
    override fun onSetup () {
        addCmdOfClass(EndAction::class)
    }
    companion object
}
