/*
 * Walks a cat actor back and forth across four routes of node ids in a backyard scene by queuing
 * action commands, and reacts to three bus events. Each onSetup queues a random idle, then either
 * steps to a neighbouring route or picks a random node on the current one. routeIndex and
 * currentRoute are shared state that onSetup changes while the step is only queued, and
 * treeShaking and routeIndex decide whether the tree idles run. initialize places the cat on the
 * first node of the current route and subscribes to the events. tearDown drops that subscription.
 */
package app.cat

import action.Action
import action.BoneTransitionAction
import action.ClearIdle
import action.FinishRoute
import action.MoveAction
import action.PlayAnimationAction
import action.ResetIdle
import action.SetOffsetAction
import action.SetRoute
import action.StopMoving
import action.ThinkingAction
import action.WaitTask
import actor.CatActor
import event.EventBus
import diagnostics.ErrorLog
import geom.Vector2
import rs.core.p
import chance.RandomPicker
import kotlin.math.abs

class CatBackyardWalk(actor: CatActor, private val startNode: Int): TreeBenchCatBehavior(actor),
    EventBus.EventListener<EventBus.CatEvent> {

    /**
     * Set by a tree_shake event and cleared only by a disappear event whose target matches
     * landscapeState.actorId; while it is true, idle results 8 and 9 queue nothing.
     */
    private var treeShaking = false
    /**
     * Kept in 0..3 by onSetup: it only goes up from 0, 1 or 2 and only goes down from 1, 2 or 3,
     * while the end cases fall back to a random node.
     */
    private var routeIndex = 0
    /**
     * Neighbouring entries are joined by the tree (0 and 1), the bench (1 and 2) and a bone
     * transition (2 and 3); node 8 of route 1 is also where idle 9 walks.
     */
    private val routes = arrayOf(
        listOf(5, 0, 23, 1),
        listOf(35, 8),
        listOf(36, 9, 34, 2, 3),
        listOf(15, 11)
    )
    /**
     * Starts as route 0, so initialize places the cat at node 5; onSetup reassigns it together
     * with routeIndex.
     */
    private var currentRoute: List<Int> = routes[routeIndex]

    override val pullSpeed: Float
        get() {
            // Only track 0 of the skeleton animation state decides the speed.
            val cur = spine.state.getCurrent(0)
            if (cur != null) {
                val animation = cur.animationName
                if (animation != null) {
                    val speed = walkMoveSpeed * walkSpeed
                    // The lazy walk turns at 0.45 of the walk speed. With no current track or
                    // animation name, the speed is 0.
                    return if (animation == "walk/0_lazy") speed * 0.45f else super.pullSpeed
                }
            }
            return 0f
        }

    /**
     * Queues at most one idle sequence: result 0 adds nothing, 1 to 7 play one animation after
     * ClearIdle, and 8 and 9 run tree routines only on route 1.
     */
    private fun queueRandomIdle() {
        when (RandomPicker(arrayOf(
            Pair(2f, 0),
            Pair(1f, 1),
            Pair(1f, 2),
            Pair(1f, 3),
            Pair(1f, 4),
            Pair(1f, 5),
            Pair(1f, 6),
            Pair(1f, 7),
            Pair(2f, 8),
            Pair(2f, 9)
        )).pick()) {
            0 -> Unit
            1 -> {
                addCmdOfClass(ClearIdle::class)
                addCmdOfClass(PlayAnimationAction::class, "idle/jumping_butterfly", true)
                addCmdOfClass(ResetIdle::class)
            }
            2 -> {
                addCmdOfClass(ClearIdle::class)
                addCmdOfClass(PlayAnimationAction::class, "idle/lies_down", true)
                // The lying time is 4000 plus 0..5999, so 4000 to 9999 in the wait's units.
                addCmdOfClass(WaitTask::class, randomSource.nextInt(6000) + 4000)
                addCmdOfClass(PlayAnimationAction::class, "idle/rises", true)
                addCmdOfClass(ResetIdle::class)
            }
            3 -> {
                addCmdOfClass(ClearIdle::class)
                addCmdOfClass(PlayAnimationAction::class, "idle/rubs", true)
                addCmdOfClass(ResetIdle::class)
            }
            4 -> {
                addCmdOfClass(ClearIdle::class)
                addCmdOfClass(PlayAnimationAction::class, "idle/shakes_off", true)
            }
            5 -> {
                addCmdOfClass(ClearIdle::class)
                addCmdOfClass(PlayAnimationAction::class, "idle/stretching", true)
                addCmdOfClass(ResetIdle::class)
            }
            6 -> {
                addCmdOfClass(ClearIdle::class)
                addCmdOfClass(PlayAnimationAction::class, "idle/turn_back_and_back", true)
            }
            7 -> {
                addCmdOfClass(ClearIdle::class)
                addCmdOfClass(PlayAnimationAction::class, "idle/yawns_in_profile", true)
                addCmdOfClass(ResetIdle::class)
            }
            8 -> {
                // Turn, walk to the tree, then stage 0, a run of stage 1 and stage 2.
                if (!treeShaking && routeIndex == 1) {
                    addCmdOfClass(TurnAction::class, 0)
                    addCmdOfClass(MoveToTreeAction::class)
                    addCmdOfClass(TreeStageAction::class, 0)
                    // nextInt(5, 7) yields 5 or 6 and the range is inclusive, so stage 1 is queued
                    // 6 or 7 times; with 5 the loop runs for i = 0..5. A tree_shake event removes
                    // any of these that are still queued.
                    for (i in 0..randomSource.nextInt(5, 7)) {
                        addCmdOfClass(TreeStageAction::class, 1)
                    }
                    addCmdOfClass(TreeStageAction::class, 2)
                }
            }
            9 -> {
                if (!treeShaking && routeIndex == 1) {
                    // An X offset of -132 applies to the exact move to node 8, and stage 6 is
                    // framed by two turns to direction 1.
                    addCmdOfClass(SetOffsetAction::class, -132, 0)
                    addCmdOfClass(MoveAction::class, 8, MoveAction.MoveType.MOVE_OFFSET_EXACT)
                    addCmdOfClass(TurnAction::class, 1)
                    addCmdOfClass(TreeStageAction::class, 6)
                    addCmdOfClass(TurnAction::class, 1)
                }
            }
        }
    }

    /**
     * Tries random nodes of the current route until moveToRouteNode returns something other than
     * 0. The counter starts at 1000 and drops after each failure, so at most 1000 attempts are
     * made before the error is logged and the loop gives up.
     */
    private fun findRandomRoute() {
        var cnt = 1000
        while (moveToRouteNode(currentRoute.random()) == 0) {
            if (--cnt == 0) {
                ErrorLog.logError(IllegalStateException("Cat is not able to find route to random node, skipped"))
                break
            }
        }
    }

    /**
     * Queues an idle, then one of three moves: 0 steps to the next route, 1 to the previous one,
     * and 2 goes to a random node. At route 3 going forward, and at route 0 going back, the step
     * falls back to findRandomRoute.
     */
    override fun onSetup() {
        queueRandomIdle()
        when (RandomPicker(arrayOf(
            Pair(1f, 0),
            Pair(1f, 1),
            Pair(1f, 2)
        )).pick()) {
            0 -> {
                when (routeIndex) {
                    0 -> {
                        addCmdOfClass(SetOffsetAction::class, 160f, 0f)
                        addCmdOfClass(MoveAction::class, 5, MoveAction.MoveType.MOVE_OFFSET_EXACT)
                        addCmdOfClass(TurnAction::class, 0)
                        addCmdOfClass(MoveToTreeAction::class)
                        // routeIndex advances while the walk to the tree is only queued, so later
                        // idle and event checks already see route 1.
                        currentRoute = routes[++routeIndex]
                    }
                    1 -> {
                        addCmdOfClass(TurnAction::class, 1)
                        addCmdOfClass(MoveToBenchAction::class)
                        currentRoute = routes[++routeIndex]
                    }
                    2 -> {
                        // Either end of the bench is taken (node 9 facing 0 or node 3 facing 1)
                        // before the bench-to-backyard transition, which is given node 11 from
                        // route 3.
                        if (randomSource.nextBoolean()) {
                            addCmdOfClass(MoveAction::class, 9, MoveAction.MoveType.MOVE)
                            addCmdOfClass(TurnAction::class, 0)
                        } else {
                            addCmdOfClass(MoveAction::class, 3, MoveAction.MoveType.MOVE)
                            addCmdOfClass(TurnAction::class, 1)
                        }
                        addCmd(
                            BoneTransitionAction(
                                "walk/transition/0_bench-to-0_backyard",
                                "character", 11, true
                            )
                        )
                        currentRoute = routes[++routeIndex]
                    }
                    3 -> {
                        findRandomRoute()
                    }
                }

            }
            1 -> {
                when (routeIndex) {
                    0 -> {
                        findRandomRoute()
                    }
                    1 -> {
                        addCmdOfClass(TurnAction::class, 1)
                        addCmdOfClass(MoveFromTreeAction::class)
                        currentRoute = routes[--routeIndex]
                    }
                    2 -> {
                        // An exact move to node 9 with an X offset of 90, then the cat leaves the
                        // bench for route 1.
                        addCmdOfClass(SetOffsetAction::class, 90f, 0f)
                        addCmdOfClass(MoveAction::class, 9, MoveAction.MoveType.MOVE_OFFSET_EXACT)
                        addCmdOfClass(TurnAction::class, 0)
                        addCmdOfClass(MoveFromBenchAction::class)
                        currentRoute = routes[--routeIndex]
                    }
                    3 -> {
                        // Mirrors the forward case: node 15 or 11 of route 3, then the reverse
                        // transition is given node 9 from route 2.
                        if (randomSource.nextBoolean()) {
                            addCmdOfClass(MoveAction::class, 15, MoveAction.MoveType.MOVE)
                            addCmdOfClass(TurnAction::class, 0)
                        } else {
                            addCmdOfClass(MoveAction::class, 11, MoveAction.MoveType.MOVE)
                            addCmdOfClass(TurnAction::class, 1)
                        }
                        addCmd(
                            BoneTransitionAction(
                                "walk/transition/0_backyard-to-0_bench",
                                "character", 9, true
                            )
                        )
                        currentRoute = routes[--routeIndex]
                    }
                }
            }
            2 -> {
                findRandomRoute()
            }
        }
    }

    /**
     * In walk mode with walking requested, a speed under 20 picks the normal or the lazy clip at
     * random on each call, and pullSpeed then slows the lazy one. Every other case goes to the
     * parent.
     */
    override fun resolveDirAnim(moveSpeed: Float, walk: Boolean): String {
        if (moveMode == "walk" && walk) {
            if (moveSpeed < 20f) {
                // walk just randomly
                return listOf("walk/0", "walk/0_lazy").random()
            }
        }
        return super.resolveDirAnim(moveSpeed, walk)
    }

    override fun onEvent(event: EventBus.CatEvent) {
        if (isDebug) {
            p("===${actor.name}.onEvent(${event.type})")
        }
        when (event.type) {
            "tree_shake" -> {
                treeShaking = true
                // Queued stage-1 tree steps are dropped. ThinkingAction is pushed only if at least
                // one was removed, so a cat that is not mid-shake keeps its queue.
                if (removeCmd { isStateOneTask(it) }) {
                    pushCommand(ThinkingAction::class)
                }
            }
            "disappear" -> {
                // A disappear event without a target throws IllegalStateException here.
                val target = checkNotNull(event.target)
                if (target.char == landscapeState.actorId) {
                    treeShaking = false
                }
            }
            "beware_road" -> {
                // Measures the cat's Z distance (second vector component) from the nearest point
                // of its own route graph joined with the landscape graph.
                val combinedGraph = routeGraph.connectTo(landscapeState.routeGraph)
                val nearest = combinedGraph.nearestPoint(worldSpacePos)
                val delta = worldSpacePos.toArray()[1] - nearest.toArray()[1]
                val threshold = 20
                val offsetZ = if (delta < 0f) -threshold else threshold
                if (abs(delta) <= abs(offsetZ)) {
                    // Places the cat exactly `threshold` from the nearest point on its own side.
                    // With delta = 5, offsetZ = 20 and Z moves by 15. With delta = -8, Z moves
                    // by -12. With delta = 0 it goes to the positive side.
                    val clipTo = actor.worldZ + (offsetZ - delta)
                    setTargetZ(clipTo)
                    setFallTime(2f)
                    val newPos = landscapeState.findFreeNode(
                        worldSpacePos, direction2, 250f
                    )
                    // A negative result means no free node was found: the Z clip and fall time
                    // still apply, but the queue is kept. Otherwise the queue is replaced by a
                    // stop, an offset move to that node on the same side and FinishRoute, and
                    // ThinkingAction is pushed.
                    if (newPos >= 0) {
                        clearCommands()
                        addCmdOfClass(StopMoving::class)
                        addCmdOfClass(SetOffsetAction::class, 0, offsetZ)
                        addCmdOfClass(MoveAction::class, newPos, MoveAction.MoveType.MOVE_OFFSET)
                        addCmdOfClass(FinishRoute::class)
                        pushCommand(ThinkingAction::class)
                    }
                }
            }
        }
    }

    /**
     * The parent teardown runs first; once the listener is removed, the three events no longer
     * change treeShaking or the queue.
     */
    override fun tearDown() {
        super.tearDown()
        eventDispatcher.unsubscribe(this)
    }

    /**
     * Places the cat on the first node of currentRoute, snaps its Z onto that route's graph, sets
     * screenX from the container origin, then moves it 50 units left, facing direction 2.
     */
    override fun initialize() {
        val graph = landscapeState.navigation.buildGraph(currentRoute)

        actor.worldX = graph.node(currentRoute[0]).position().toArray()[0]
        actor.worldZ = graph.node(currentRoute[0]).position().toArray()[1]

        val zero = Vector2(0f, 0f)
        // Each pass projects the current (X, Z) onto the graph and keeps only Z, so X stays fixed
        // while Z is refined nine times.
        repeat(9) {
            actor.worldZ = graph.nearestPoint(
                Vector2(actor.worldX, actor.worldZ)
            ).toArray()[1]
            actor.screenX = container.globalToLocal(zero).toArray()[0]
        }

        actor.worldX -= 50f

        direction = 2

        resetMovement()

        // SetRoute is queued after resetMovement and before super.initialize, with the current
        // route's node ids copied into an IntArray.
        addCmdOfClass(SetRoute::class, currentRoute.toIntArray(), true)

        super.initialize()

        // Subscriptions are added after super.initialize, and tearDown removes this listener
        // again.
        eventDispatcher.subscribe("beware_road", this)
        eventDispatcher.subscribe("tree_shake", this)
        eventDispatcher.subscribe("disappear", this)
    }

    companion object {
        /**
         * Matches the repeated stage-1 TreeStageAction that idle 8 queues, which are the only
         * commands a tree_shake removes.
         */
        private fun isStateOneTask(action: Action): Boolean {
            return action is TreeStageAction && action.index == 1
        }
    }
}
