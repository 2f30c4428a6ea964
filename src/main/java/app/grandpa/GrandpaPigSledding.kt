/*
 * Runs a sledding scene in which the grandpa, drawing the sled, crosses a fixed route between
 * nodes 24 and 22 from a random side. On load, the pig is added to the scene and plays its own
 * idle and wave sequence, while a sled attachment hangs from the pig. The sled walk animation and
 * the move speed share speedFactor, so the stride and the ground speed scale together.
 */
package app.grandpa

import action.EndAction
import action.SetOffsetAction
import action.SetRoute
import actor.CatActor
import color.ColorTransformUtil
import geom.Vector2
import mood.Mood

class GrandpaPigSledding (
	controller: Controller,
	actor: CatActor,
	private val mood: Mood,
	flags: Int = 0
) : GrandpaActor("grandpa_pig_sledding", controller, actor, flags) {
	private val pigSpine get() = landscapeState.pigActor.spine
	/**
	 * With speedMultiplier 2 this is 0.5, which halves both the sled walk playback and the walk
	 * speed.
	 */
	private val speedFactor = 1.0f / speedMultiplier
	private val sledAnimations = arrayOf("sled/walk")
	private val startPositions = arrayOf(24, 22)
	init {
		// The route runs 24, 5, 0, 23, 1, 21, 22; its two ends are the targets SetRoute uses
		// below.
		routeGraph = landscapeState.routeFactory.buildRouteGraph(listOf(startPositions[0], 5, 0, 23, 1, 21, startPositions[1]))
	}
	override fun getAnimSpeed (track: Int, name: String): Float {
		if (name in sledAnimations) return speedFactor
		else return super.getAnimSpeed(track, name)
	}
	override fun onPrepare () {
		super.onPrepare()
		val pig = landscapeState.pigActor
		pig.onLoaded {
			// Skips the setup if the scene was disposed before the pig finished loading.
			if (landscapeState.disposed) return@onLoaded
			landscapeState.rootSprite.addChild(pig)
			landscapeState.pigActor.visible = true
			pigSpine.isPlaying = true
			// Only the first call passes false as its last argument; the later calls pass true,
			// which builds idle three times, then wave, then idle with the loop flag set.
			for (i in 0 until 3) pigSpine.setAnimation(0, "sled/idle", false, i > 0)
			pigSpine.setAnimation(0, "sled/wave", false, true)
			pigSpine.setAnimation(0, "sled/idle", true, true)
		}
	}
	/**
	 * Gives walkSpeed times speedFactor while sled/walk runs on track 0, the base speed for any
	 * other named animation, and 0 when track 0 is empty or unnamed.
	 */
	override fun getMoveSpeed (): Float {
		val current = spine.state.getCurrent(0)
		if (current != null) {
			val animationName = current.animationName
			if (animationName != null) {
				if (animationName == sledAnimations[0]) return walkSpeed * speedFactor
				return super.getMoveSpeed()
			}
		}
		return 0f
	}
	override fun onDispose () {
		super.onDispose()
		removeAttachment("pig", "sled")
		landscapeState.rootSprite.removeChild(landscapeState.pigActor)
	}
	override fun addCommands () {
		addCmdOfClass(GrandpaActor.Init::class)
		addCmdOfClass(GrandpaActor.Prepare::class)
		val startType = randomSource.nextInt(2)
		// Start type 0 enters from the left edge, faces direction 2 and heads for node 22; type 1
		// enters from the right, faces direction 1 and heads for node 24.
		when (startType) {
			0 -> { //from left
				val offset = Vector2(0f, 0f)
				for (i in 0 until 5) {
					val p = routeGraph.nearestPoint(Vector2(actor.worldX, actor.worldZ))
					actor.setWorldZ(p.coords[1])
					actor.screenX = container.globalToLocal(offset).coords[0]
				}
				// Places the actor 35 beyond the edge it entered from.
				actor.worldX = actor.worldX - 35f
				setDirection(2)
				addCmdOfClass(SetOffsetAction::class, 100, 0)
				addCmdOfClass(SetRoute::class, startPositions.last(), true)
			}
			1 -> { //from right
				val offset = Vector2(landscape.model().bounds.width(), 0f)
				for (i in 0 until 5) {
					val p = routeGraph.nearestPoint(Vector2(actor.worldX, actor.worldZ))
					actor.setWorldZ(p.coords[1])
					actor.screenX = container.globalToLocal(offset).coords[0]
				}
				actor.worldX = actor.worldX + 35f
				setDirection(1)
				addCmdOfClass(SetOffsetAction::class, -100, 0)
				addCmdOfClass(SetRoute::class, startPositions.first(), true)
			}
			else -> throw Exception("Unknown start type: " + startType)
		}
		// The sled hangs on the pig, 5 behind it.
		registerAttachment("sled", "sled", 1f, 1f, 0f, 0f, 0f, -5f, 0f, 0f, false, "pig")
		spine.setSlotColorTransform("wite", ColorTransformUtil.createTransform(1f))
		super.addCommands()
		spine.useCulling = false
	}
	override fun onSetup () {
		addCmdOfClass(EndAction::class)
	}
	/**
	 * Ignores speed and walking, so every movement shows the sled walk; this matches the sled/walk
	 * case in getMoveSpeed.
	 */
	override fun resolveDirAnim (speed: Float, walking: Boolean): String {
		return sledAnimations[0]
	}
	companion object
}
