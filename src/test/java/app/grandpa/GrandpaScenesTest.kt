package app.grandpa

import action.EndAction
import action.MoveAction
import actor.CatActor
import app.farm.ActorHelper
import app.farm.SceneRunner
import app.farm.VillageLandscape
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import mood.Mood
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import scripts.Script
import weather.CurrentWeather
import yo.app.Launch
import kotlin.math.abs
import kotlin.math.hypot

/** Grandpa's scenes as the village runs them. */
@RunWith(RobolectricTestRunner::class)
class GrandpaScenesTest {
    private lateinit var village: VillageLandscape
    private lateinit var weather: CurrentWeather
    private lateinit var grandpa: CatActor
    private val clips = HashSet<String>()
    private val rainClips = HashSet<String>()
    private var endX = 0f
    private var endZ = 0f
    private val summer = JsonObject(mapOf("precipitation" to JsonPrimitive("none"), "temperature" to JsonPrimitive(20)))

    @Before
    fun start() {
        val window = Launch.main(3).window
        village = window.screen.getLandscapeViewport().landscape as VillageLandscape
        weather = window.modelHolder.location.locationLoader.weather.current
        // Summer weather whatever the date: no winter scenes unless a test asks for them.
        weather.setJson(summer)
        grandpa = village.getVillage().rootSprite.getChildByName("grandpa") as CatActor
    }

    /**
     * Runs the scene named (by the village's runner, or made by [make] on a runner of its own)
     * until its EndAction; it rains (the location's weather turns to rain) once [rainWhen] holds.
     */
    private fun play(
        name: String, make: ((SceneRunner) -> Script)? = null, rainWhen: (GrandpaActor) -> Boolean = { false },
        each: (GrandpaActor) -> Unit = {}
    ): GrandpaActor {
        val runner = make?.let { SceneRunner(grandpa, mapOf(name to it)).also { r -> grandpa.runScript(r) } }
            ?: village.grandpa.also { it.run(name) }
        val s = runner.scene as GrandpaActor
        s.events.addCompletionListener { endX = grandpa.worldX; endZ = grandpa.worldZ }
        clips.clear()
        rainClips.clear()
        var rain = false
        for (i in 0 until 3000) {
            if (!rain && rainWhen(s)) {
                rain = true
                weather.setJson(JsonObject(mapOf("precipitation" to JsonPrimitive("rain"))))
            }
            Launch.idle(100)
            if (s.isFinished) break
            s.trackAnimations[0]?.let { (if (rain) rainClips else clips).add(it) }
            each(s)
        }
        weather.setJson(summer)
        assertEquals(name, EndAction::class, s.cmdClass)
        Launch.idle(100)
        val next = runner.scene as GrandpaActor
        assertTrue(next !== s && next.isRunning && next.name !in VillageLandscape.WINTER_SCENES)
        return s
    }

    private fun assertHome() = village.getVillage().routeGraph.getPoint(2).let {
        assertTrue("$endX,$endZ", hypot(endX - it.x(), endZ - it.y()) < 20f)
    }

    @Test
    fun digging() {
        play("grandpa_digging")
        assertTrue(clips.containsAll(listOf("diging/dig_start2", "diging/dig")))
        assertHome()
    }

    @Test
    fun pigPursuit() {
        val pig = village.getVillage().pigActor
        // The pig runs 200 ahead of grandpa, who ends at an edge node of the village (x 0 or 2000).
        play("grandpa_pig_pursuit", each = { assertEquals(200f, (pig.worldX - it.actor.worldX) * it.direction2, 0.01f) })
        assertEquals(0f, minOf(endX, 2000f - endX), 5f)
    }

    @Test
    fun pigSledding() {
        val pig = village.getVillage().pigActor
        val xs = ArrayList<Float>()
        // The pig pulls the sled: 5 ahead of grandpa from edge to edge; it leaves with the scene.
        play("grandpa_pig_sledding", each = { xs.add(pig.worldX); assertEquals(5f, (pig.worldX - it.actor.worldX) * it.direction2, 0.01f) })
        assertTrue(clips.contains("sled/walk"))
        assertEquals(0f, minOf(endX + 100f, 2100f - endX), 5f)
        assertTrue(abs(xs.first() - xs.last()) > 2000f && pig.parent == null)
    }

    @Test
    fun winterScenesBySnow() {
        // The scenes the runner picks next, each ended at once, in the weather given.
        fun picks(w: JsonObject) = weather.setJson(w).let { (0 until 100).mapTo(HashSet()) {
            (village.grandpa.scene as GrandpaActor).end()
            Launch.idle(20)
            (village.grandpa.scene as GrandpaActor).name
        } }
        val snow = JsonObject(mapOf("precipitation" to JsonPrimitive("snow"), "temperature" to JsonPrimitive(-6)))
        assertTrue(picks(snow).let { it.size == 9 && it.containsAll(VillageLandscape.WINTER_SCENES) })
        assertTrue(picks(summer).let { it.size == 6 && it.none { n -> n in VillageLandscape.WINTER_SCENES } })
    }

    @Test
    fun snowman() {
        val s = play("grandpa_snowman")
        assertTrue(s.isCompleted && clips.contains("snowman/part_3"))
        val snowman = village.getVillage().rootSprite.getChildByName("snowman_spn")!!
        val time = village.getLandscapeInfo().getCustomJson()!!["snowman_build_timestamp"]!!
        Launch.idle(1000)
        // It stays, and the next run finds it built and ends at once.
        village.grandpa.run("grandpa_snowman")
        assertTrue(village.grandpa.scene == null && snowman.isVisible && snowman.parent != null)
        assertEquals(time, village.getLandscapeInfo().getCustomJson()!!["snowman_build_timestamp"])
    }

    @Test
    fun walkAroundHouse() {
        village.grandpa.run("grandpa_walk_around_house")
        val s = village.grandpa.scene as GrandpaActor
        Launch.idle(2000)
        // He keeps walking the loop (about 16 s a round) and never stops.
        for (i in 0 until 40) {
            val x = grandpa.worldX
            val z = grandpa.worldZ
            Launch.idle(1000)
            assertTrue("stuck at $x,$z", hypot(grandpa.worldX - x, grandpa.worldZ - z) > 10f)
        }
        assertTrue(!s.isFinished && s.currentAction is MoveAction)
    }

    @Test
    fun wander() {
        val s = play("grandpa_wander")
        assertTrue(s.elapsed > 90f && clips.any { it.startsWith("mini_scene/") && it != "mini_scene/rest" })
        assertHome()
    }

    @Test
    fun winterFishing() {
        val s = play("grandpa_winter_fishing")
        assertTrue(s.elapsed > 180f && clips.any { it == "winter_fishing/success" || it == "winter_fishing/fail" })
        assertHome()
    }

    @Test
    fun shaman() {
        play("grandpa_shaman")
        assertTrue(clips.containsAll(listOf("schaman/dance", "schaman/finish")))
        assertHome()
    }

    @Test
    fun woodcutter() {
        val s = play("grandpa_woodcutter")
        assertTrue(clips.contains("woodcutter/choop_wood_collect") && s.sceneState == 1)
        assertHome()
    }

    @Test
    fun rain() {
        val digging = play("grandpa_digging", rainWhen = { it.currentAction is GrandpaDiggingScene.DigsAction })
        // No new line is dug: he looks at the rain and finishes, or a hole under way is dug out.
        assertTrue(digging.elapsed < 180f && "diging/dig" !in rainClips && rainClips.any { it == "rain/look" || it == "diging/dig_hole" })
        assertHome()
        // Rain drops the chops; the wood is still collected.
        val chops = setOf("woodcutter/choop_wood", "woodcutter/choop_wood_fail", "woodcutter/choop_wood_fail_2")
        play("grandpa_woodcutter", rainWhen = { it.trackAnimations[0] == "woodcutter/choop_wood_start" })
        assertTrue(rainClips.none { it in chops } && rainClips.contains("woodcutter/choop_wood_collect"))
        val wander = play("grandpa_wander", rainWhen = { it.elapsed > 5f })
        assertTrue(wander.elapsed < 90f && rainClips.containsAll(listOf("rain/hide", "rain/sleep")))
        // The rain after digging's end reached no ended scene.
        assertTrue(digging.cmdQueue.isEmpty())
        val mood = Mood(0f, 0f)
        play("s", { ShamanActor(it, grandpa, mood) }, rainWhen = { it.trackAnimations[0] == "schaman/dance" })
        assertTrue(rainClips.contains("joy/joy_jump") && mood.wantsToGreet())
    }

    @Test
    fun flagOnePlacesAtOnce() {
        val g = village.getVillage().routeGraph
        for ((make, at) in listOf<Pair<(SceneRunner) -> Script, Int>>(
            { c: SceneRunner -> WoodcutterActor(c, grandpa, Mood(), 1) } to 35,
            { c: SceneRunner -> GrandpaWinterFishing(c, grandpa, 1) } to 18
        )) {
            val r = SceneRunner(grandpa, mapOf("s" to make)).also { grandpa.runScript(it) }
            assertEquals(g.getPoint(at).x(), grandpa.worldX, 1f)
            assertFalse((r.scene as GrandpaActor).cmdQueue.any { it is ActorHelper.EnterCmd })
            Launch.idle(100)
            assertTrue(grandpa.isVisible)
        }
    }

    @Test
    fun woodcutterChopsByMood() {
        fun queue(m: Mood) = SceneRunner(grandpa, mapOf("s" to { c -> WoodcutterActor(c, grandpa, m) }))
            .also { grandpa.runScript(it) }.scene.let { (it as GrandpaActor).cmdQueue }
        // Fresh and glad: 18 pieces, no sweat, no rest after a chop, a greeting.
        val fresh = queue(Mood(0f, 1f))
        val said = fresh.map { it.describe() }
        assertEquals(18, fresh.count { it is WoodcutterActor.ChopAction })
        assertTrue(said.none { "choop_sweat" in it || "wood_idle" in it } && "playAnimation([mini_scene/rest])" in said)
        // Worn out and glum: the least, 8, with a rest after each clean chop, no greeting.
        val tired = queue(Mood(1f, 0f))
        val told = tired.map { it.describe() }
        assertEquals(8, tired.count { it is WoodcutterActor.ChopAction })
        val clean = told.count { it == "playAnimation([woodcutter/choop_wood])" }
        assertTrue(clean == told.count { "wood_idle" in it } && told.none { "mini_scene/rest" in it })
    }

    @Test
    fun wanderSpeedFollowsTiredness() {
        var first: Pair<Any, Float>? = null
        var speed = 0f
        var n = 0
        play("s", { GrandpaWander(it, grandpa, Mood(1f)) }, each = { s ->
            val e = s.spine.state.getCurrent(0)!!
            if (first == null && e.animationName != "mini_scene/rest" && e.animationName!!.startsWith("mini_scene/")) first = e to e.trackTime
            else if (first?.first === e) speed = (e.trackTime - first!!.second) / (++n * 0.1f)
        })
        // Tiredness 1 plays the wander clips at 0.5; he rests first.
        assertEquals(0.5f, speed, 0.03f)
        assertTrue(clips.contains("mini_scene/rest"))
    }
}
