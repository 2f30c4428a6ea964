/*
 * Runs an ice fishing scene. The grandpa walks to node 40, hides the bucket and plays the start,
 * drill-hole and second start steps, then repeats idle rounds that each end in a fish or in a
 * piece of garbage. Once elapsed passes 180, he finishes, puts the bucket back, walks away and
 * ends. Each numbered step is an inner Action that plays the animation at that index, and the
 * update of the gold fish adds a glow and a ground tint.
 */
package app.grandpa

import action.EndAction
import action.IdleAction
import action.Walk
import actor.CatActor
import app.farm.ActorHelper
import color.ColorTransformUtil
import color.EaseUtil
import lighting.LightingUtil
import math.MathUtil
import math.Rgba
import geom.Vector2

class GrandpaWinterFishing(controller: Controller, actor: CatActor, flags: Int) : GrandpaActor("grandpa_winter_fishing", controller, actor, flags) {
	/**
	 * Action steps index this array: 0 start, 1 drill_hole, 2 start_2, 3 finish, 4 idle, 5
	 * success, 6 fail.
	 */
	private val animations = arrayOf("winter_fishing/start", "winter_fishing/drill_hole", "winter_fishing/start_2",
			"winter_fishing/finish", "winter_fishing/idle", "winter_fishing/success", "winter_fishing/fail")
	private var speedFactor = 1.0f / speedMultiplier
	private var fishAttachment = ""
	init {
		// Lets addCmdOfClass build an Action from its first argument, the step number.
		cmdFactory.register(Action::class) { Action(it[0] as Int) }
	}
	override fun getAnimSpeed (track: Int, name: String): Float {
		if (name in animations) return speedFactor
		else return super.getAnimSpeed(track, name)
	}
	override fun onPrepare () {
		super.onPrepare()
		val bucket = CatActor(landscape)
		bucket.visible = false
		bucket.name = "bucket"
		bucket.setAtlas("grandpa")
		bucket.setFolder("grandpa")
		bucket.setSkeletons(arrayOf("bucket.skel"))
		bucket.setDefaultAnimation("animation")
		bucket.scale = 1f
		bucket.onLoaded { if (!landscapeState.disposed) landscapeState.rootSprite.addChild(bucket) }
	}
	override fun switchState (v: action.Action) {
		// Clears the fish, garbage and glare attachments on every state change, so a catch shows
		// only during its own step.
		spine.setAttachment("garbage", "")
		spine.setAttachment("fish", "")
		spine.setAttachment("fx_0003_glare_3", "")
		super.switchState(v)
	}
	override fun getTransitionDuration (cur: String, next: String): Float =
			if (next in listOf(animations[0], animations[5], animations[6])) 0.0f
			else super.getTransitionDuration(cur, next)
	override fun addCommands () {
		addCmdOfClass(GrandpaActor.Init::class)
		addCmdOfClass(GrandpaActor.Prepare::class)
		// With flag 1 the grandpa is placed at node 18 at once; otherwise he idles and fades in
		// first.
		if (hasFlag(1)) {
			val position = routeGraph.node(18).position()
			actor.worldX = position.coords[0]
			actor.worldZ = position.coords[1]
		} else {
			addCmdOfClass(IdleAction::class)
			addCmdOfClass(ActorHelper.Fade::class, 0)
		}
		addCmdOfClass(Walk::class, 40)
		addCmdOfClass(ActorHelper.Hide::class, 0)
		addCmdOfClass(Action::class, 0)
		addCmdOfClass(Action::class, 1)
		addCmdOfClass(Action::class, 2)
		addItemSprite(1, 1, "bucket", null, 0f, 1f, Vector2(0f, -40f))
		super.addCommands()
	}
	override fun onSetup() {
		// After 180 elapsed the closing sequence is queued; before that, each call queues one more
		// fishing round.
		if (elapsed > 180f) {
			addCmdOfClass(Action::class, 3)
			addCmdOfClass(Walk::class, 2)
			addCmdOfClass(IdleAction::class)
			addCmdOfClass(ActorHelper.Reset::class)
			addCmdOfClass(EndAction::class)
		} else {
			// nextInt(1, 3) gives 1 or 2, and the inclusive range 0..cycles then gives 2 or 3 idle
			// steps.
			val cycles = randomSource.nextInt(1, 3)
			for (i in 0..cycles) {
				addCmdOfClass(Action::class, 4)
			}
			// There is a one-in-three chance of garbage; otherwise a fish is caught.
			if (randomSource.nextInt(3) == 0) addCmdOfClass(Action::class, 6)
			else addCmdOfClass(Action::class, 5)
		}
	}
	inner class Action (private val step: Int): action.Action() {
		private val description = "action($step)"
		override fun describe () = description
		override fun update (dt: Float) {
			// the gold fish glows while it is shown
			if (step == 5 && fishAttachment == fishNames.last()) {
				// 185 frames at 30 fps, about 6.17 seconds of track time, during which the fish
				// and glare slots are tinted.
				val duration = 185f / 30f
				val lastTrack = checkNotNull(trackEntries[0])
				val alpha = EaseUtil.easeValue(elapsed, 60f, 0.5f)
				val tt = lastTrack.trackTime
				var transform = ColorTransformUtil.copy(spine.requestColorTransform())
				LightingUtil.applyLight(landscape.model(), transform, actor.distanceMeters, "light")
				transform = ColorTransformUtil.multiply(transform, Rgba(1f, 1f, 1f, alpha))
				if (tt < duration) {
					// The glare uses the fish transform with its alpha scaled to 0.75.
					val t2 = ColorTransformUtil.multiply(transform, Rgba(1f, 1f, 1f, 0.75f))
					spine.setSlotColorTransform("fish", transform, true)
					spine.setSlotColorTransform("fx_0003_glare_3", t2, true)
				}
				// The ground tint grows with track time between frame 64 and frame 213 at 30 fps.
				val progress = MathUtil.ratio(64f / 30f, 213f / 30f, tt)
				transform = spine.requestColorTransform()
				val groundTint = Rgba(1f, 0.9f, 0.3f, alpha * progress * 0.5f)
				LightingUtil.applyLight(landscape.model(), transform, actor.distanceMeters, "ground")
				// Each channel gets the tint premultiplied by its alpha; with alpha 1 and progress
				// 1 that adds 0.5, 0.45 and 0.15 to red, green and blue.
				transform[0] += groundTint.components[0] * groundTint.components[3]
				transform[1] += groundTint.components[1] * groundTint.components[3]
				transform[2] += groundTint.components[2] * groundTint.components[3]
				spine.applyColorTransform()
			}
			// When track 0 ends, the finish step puts the bucket sprite back with the same
			// settings addCommands used, undoing the hide from step 0.
			waitForTrackThen(0, dt) {
				if (step == 3) {
					addItemSprite(1, 1, "bucket", null, 0f, 1f, Vector2(0f, -40f))
				}
			}
		}
		override fun start () {
			playAnimation(0, animations[step], false)
			when (step) {
				0 -> { //grab bucket
					hideActor("bucket")
				}
				5 -> { //fishing
					// The fish is chosen at random; when it is gold_fish, the glare attachment is
					// shown as well.
					fishAttachment = fishNames.random()
					spine.setAttachment("fish", fishAttachment)
					if (fishAttachment == fishNames.last()) spine.setAttachment("fx_0003_glare_3", "fx_0003_glare_1")
				}
				6 -> { //garbage
					spine.setAttachment("garbage", trashNames.random())
				}
			}
		}
	}
	companion object {
		val trashNames = listOf("banka", "boot", "cola")
		/**
		 * gold_fish must stay last, because the glow checks use fishNames.last().
		 */
		val fishNames = listOf("fish_1", "fish_2", "fish_3", "gold_fish")
	}
}
