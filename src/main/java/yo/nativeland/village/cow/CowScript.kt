package yo.nativeland.village.cow

import action.StandAction
import actor.CatActor
import scripts.Script
import util.Rng
import kotlin.reflect.KClass

/**
 * The cow's day: it grazes ("eat") for 5-15 s, then stands ("idle") for 2-5 s, and again. While
 * held (someone is to milk it) it stands until released.
 */
class CowScript(private val cow: CatActor) : Script() {
    private var held = false
    private var standing = false
    private var leftMs = 0L

    /** StandAction while the cow stands; null while it grazes. */
    fun getCurrentActionClass(): KClass<*>? = if (standing) StandAction::class else null

    fun setHeld(held: Boolean) {
        this.held = held
        if (held && !standing) stand()
    }

    override fun onScriptStart() = graze()

    override fun onScriptTick(dtMs: Long) {
        leftMs -= dtMs
        if (leftMs > 0 || held) return
        if (standing) graze() else stand()
    }

    private fun stand() {
        standing = true
        leftMs = Rng.nextLong(2000, 5000)
        play("idle")
    }

    private fun graze() {
        standing = false
        leftMs = Rng.nextLong(5000, 15000)
        play("eat")
    }

    private fun play(clip: String) = cow.onLoaded { it.getSkeleton().setAnimation(0, clip, true) }
}
