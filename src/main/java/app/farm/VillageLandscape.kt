package app.farm

import actor.CatActor
import app.cat.CatBackyardWalk
import app.grandpa.GrandpaDiggingScene
import app.grandpa.GrandpaPigPursuit
import app.grandpa.GrandpaPigSledding
import app.grandpa.GrandpaSnowman
import app.grandpa.GrandpaWalkAroundHouse
import app.grandpa.GrandpaWander
import app.grandpa.GrandpaWinterFishing
import app.grandpa.ShamanActor
import app.grandpa.WoodcutterActor
import app.villager.ScriptedActor
import event.EventBus
import game.cow.GrandmaMilkCow
import geom.Vector2
import ke.AppWindow
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonPrimitive
import landscape.Landscape
import mood.Mood
import rs.core.event.Event
import rs.lib.mp.pixi.Rectangle
import scripts.Script
import weather.CurrentWeather
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.nativeland.village.cow.ScriptCowController
import util.Rng

/**
 * The village. When shown it builds its Village and its figures, each run by a controller:
 * grandpa's scenes one after another (the winter ones only in winter mode), grandma milking the
 * cow, the cow's day, the cat's backyard walk and the villager's scripts; the pig waits for
 * grandpa's pig scenes. Its ticker runs them frame by frame. When the selected location's weather
 * turns to rain, it posts "rain" on the village bus; that weather sets winter mode (snow, or below 0 °C).
 */
class VillageLandscape(info: LandscapeInfo) : Landscape(info) {
    val projector = Projector(HORIZON_Y)
    private val ticker = Ticker()
    private val model = LandscapeModel(Rectangle(0f, 0f, WORLD_WIDTH, WORLD_HEIGHT))
    private lateinit var context: LandscapeContext
    lateinit var landscapeView: LandscapeView
        private set
    private lateinit var village: Village
    private lateinit var cow: CatActor
    /** Runs grandpa's scenes; run(name) plays one by its own name, e.g. "grandpa_digging". */
    lateinit var grandpa: SceneRunner
        private set
    private var weather: CurrentWeather? = null
    private var raining = false
    private val weatherListener: (Event) -> Unit = { onWeather() }

    fun model(): LandscapeModel = model

    fun getContext(): LandscapeContext = context

    fun getCow(): CatActor = cow

    fun getVillage(): Village = village

    fun getLandscapeInfo(): LandscapeInfo = getInfo()

    /** A village figure; its skeleton is spine/<name>/<name>.json. */
    fun createFigure(name: String): CatActor = CatActor(this).also {
        it.name = name
        it.setAtlas(name)
        it.setFolder(name)
        it.setSkeletons(arrayOf("$name.skel"))
    }

    private fun figure(name: String) = createFigure(name).also { village.rootSprite.addChild(it) }

    override fun onAttach(window: AppWindow) {
        context = LandscapeContext(ticker, window.renderThread())
        landscapeView = LandscapeView(this, context)
        village = Village(this, context.getThreadController())
        root.addChild(village.rootSprite)
        fit()
        val current = window.modelHolder.location.locationLoader.weather.current
        weather = current
        raining = isRain(current)
        FarmSettings.winterMode.set(isWinter(current))
        current.onChange.add(weatherListener)

        cow = figure("cow")
        val g = village.routeGraph
        // Between nodes 15 and 11 in x; in z in front of every route node, since grandma keeps
        // behind the cow wherever she walks.
        val cowX = g.getPoint(15).x() + (g.getPoint(11).x() - g.getPoint(15).x()) * Rng.nextFloat()
        cow.setWorldPositionXZ(Vector2(cowX, g.maxZ + 10f))
        cow.runScript(ScriptCowController(cow))
        val tree = figure("tree")
        tree.setWorldPositionXZ(g.getPoint(8))
        val cat = figure("cat")
        // The cat climbs the tree, so its walk starts once the tree is loaded.
        tree.onLoaded {
            cat.runScript(SceneRunner(cat, mapOf("CatBackyardWalk" to { _ ->
                CatBackyardWalk(cat, 5).also { it.hostActor = HostActor.of(tree) }
            })))
        }
        val grandma = figure("grandma")
        grandma.setWorldPositionXZ(g.getPoint(2))
        grandma.runScript(SceneRunner(grandma, mapOf("GrandmaMilkCow" to { c -> GrandmaMilkCow(c, grandma, 0) })))
        val villager = figure("villager")
        villager.visible = false
        villager.runScript(ScriptedActor(villager))
        val grandpaFigure = figure("grandpa")
        grandpaFigure.visible = false
        grandpaFigure.setWorldPositionXZ(g.getPoint(2))
        grandpa = SceneRunner(grandpaFigure, grandpaScenes(grandpaFigure), { it !in WINTER_SCENES || FarmSettings.winterMode.get() })
        grandpaFigure.runScript(grandpa)
        super.onAttach(window)
    }

    private fun grandpaScenes(grandpaFigure: CatActor): Map<String, (SceneRunner) -> Script> {
        val mood = Mood(Rng.nextFloat(), Rng.nextFloat(), (weather?.let { temperature(it) } ?: 0f) >= HOT)
        return mapOf(
            "grandpa_digging" to { c -> GrandpaDiggingScene(c, grandpaFigure, mood) },
            "grandpa_pig_pursuit" to { c ->
                village.rootSprite.addChild(village.pigActor)
                GrandpaPigPursuit(c, grandpaFigure)
            },
            "grandpa_pig_sledding" to { c -> GrandpaPigSledding(c, grandpaFigure, mood) },
            "grandpa_snowman" to { c -> GrandpaSnowman(c, grandpaFigure, mood, 0) },
            "grandpa_walk_around_house" to { c -> GrandpaWalkAroundHouse(c, grandpaFigure) },
            "grandpa_wander" to { c -> GrandpaWander(c, grandpaFigure, mood) },
            "grandpa_winter_fishing" to { c -> GrandpaWinterFishing(c, grandpaFigure, 0) },
            "grandpa_shaman" to { c -> ShamanActor(c, grandpaFigure, mood) },
            "grandpa_woodcutter" to { c -> WoodcutterActor(c, grandpaFigure, mood) },
        )
    }

    override fun tick(dtMs: Long) {
        super.tick(dtMs)
        fit()
        ticker.tick(dtMs)
    }

    override fun dispose() {
        weather?.onChange?.remove(weatherListener)
        if (::village.isInitialized) village.dispose()
        super.dispose()
    }

    /** The village fills the stage's width, standing on its bottom. */
    private fun fit() {
        val stage = root.stage ?: return
        if (stage.pixelWidth() <= 0) return
        val k = stage.pixelWidth() / WORLD_WIDTH
        village.rootSprite.scale = k
        village.rootSprite.y = stage.pixelHeight() - WORLD_HEIGHT * k
        model.bounds.width = stage.pixelWidth().toFloat()
        model.bounds.height = stage.pixelHeight().toFloat()
    }

    private fun onWeather() {
        val w = weather ?: return
        FarmSettings.winterMode.set(isWinter(w))
        val now = isRain(w)
        if (now && !raining) village.eventBus.post(EventBus.CatEvent("rain"))
        raining = now
    }

    private fun precipitation(w: CurrentWeather) = w.getJson()?.get("precipitation")?.jsonPrimitive?.content

    private fun temperature(w: CurrentWeather) = w.getJson()?.get("temperature")?.jsonPrimitive?.float ?: 0f

    private fun isRain(w: CurrentWeather) = precipitation(w) == "rain"

    private fun isWinter(w: CurrentWeather) = precipitation(w) == "snow" || temperature(w) < 0f

    companion object {
        const val WORLD_WIDTH = 2000f
        const val WORLD_HEIGHT = 450f
        const val HORIZON_Y = 100f
        /** From this temperature (°C) on, grandpa finds it hot. */
        const val HOT = 25f
        val WINTER_SCENES = setOf("grandpa_pig_sledding", "grandpa_snowman", "grandpa_winter_fishing")
    }
}
