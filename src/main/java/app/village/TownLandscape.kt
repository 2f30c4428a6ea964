package app.village

import app.street.Creature
import app.street.StreetWalker
import geom.Vector2
import ke.AppWindow
import landscape.Landscape
import rs.lib.mp.pixi.InteractionEvent
import street.StreetLife
import streets.Street
import util.DirectionUtil
import vehicle.CarriageSymbol
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * The town: the street scene with its street life (a baby carriage) and a passer-by. The
 * passer-by walks to the end of the street it faces; there its walker takes it off the street,
 * where it waits OFF_STREET_MS, leaves, and a passer-by comes back the other way.
 */
class TownLandscape(info: LandscapeInfo) : Landscape(info) {
    private lateinit var scene: StreetScene
    private lateinit var life: StreetLife
    private lateinit var street: Street
    private lateinit var creature: Creature
    private lateinit var walker: StreetWalker
    private var offStreetMs = 0L
    private val groundY get() = GROUND_Y * scene.unitScale

    override fun onAttach(window: AppWindow) {
        scene = StreetScene(SCENE_PATH)
        root.addChild(scene)
        street = Street(0f, root.stage?.pixelWidth()?.toFloat()?.takeIf { it > 0f } ?: WIDTH)
        life = StreetLife(scene)
        life.add(CarriageSymbol(life).also {
            it.x = street.left + (street.right - street.left) / 4
            it.y = groundY
        })
        enter(2, street.left)
        super.onAttach(window)
    }

    override fun tick(dtMs: Long) {
        super.tick(dtMs)
        life.tick(dtMs)
        creature.tick(dtMs)
        val d = creature.getDirection()
        val edge = if (d == 2) street.right else street.left
        if (!walker.isActive && (creature.x - edge) * DirectionUtil.toSign(d) >= 0f) walker.activate()
        if (!walker.isActive) return
        offStreetMs += dtMs
        if (offStreetMs < OFF_STREET_MS) return
        walker.deactivate()
        enter(DirectionUtil.opposite(d), creature.x)
    }

    /** A tap at the stage point p goes to the street-life figure it hits. */
    override fun onTap(p: Vector2): Boolean = life.symbols.toList().any {
        val l = it.globalToLocal(p)
        it.tap(InteractionEvent(l.x(), l.y()))
    }

    /** A passer-by facing direction comes in at x. */
    private fun enter(direction: Int, x: Float) {
        if (::creature.isInitialized) creature.dispose()
        creature = Creature(40f, 90f, direction, 80f)
        creature.x = x
        creature.y = groundY
        scene.addChild(creature)
        walker = StreetWalker(creature, street)
        offStreetMs = 0L
    }

    companion object {
        const val SCENE_PATH = "town/street.json"
        /** The street's ground row, in scene units (the doors' row). */
        const val GROUND_Y = 1030f
        const val WIDTH = 480f
        const val OFF_STREET_MS = 3000L
    }
}
