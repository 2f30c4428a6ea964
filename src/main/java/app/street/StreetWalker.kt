/*
 * Pauses the creature while this behavior is active and, on activation, sets its x just beyond the
 * street's left or right edge. On deactivation it unpauses the creature and calls exited() unless
 * the behavior finished, no side was chosen, or exitOnLeave is false.
 */
package app.street

import behavior.CreatureBehavior
import streets.Street

class StreetWalker(creature: Creature, private val street: Street) : CreatureBehavior(creature) {
    // 0 = not chosen yet, 1 = left edge of the street, 2 = right edge
    private var side = 0
    @JvmField
    var exitOnLeave = true

    fun setSide(side: Int) {
        this.side = side
    }

    override fun onDeactivate() {
        super.onDeactivate()
        creature.setPaused(false)
        if (!finished && side != 0 && exitOnLeave) {
            creature.exited()
        }
    }

    override fun onActivate() {
        creature.setPaused(true)
        if (side == 0) {
            // Direction 2 maps to side 2, and any other direction picks side 1.
            side = if (creature.getDirection() == 2) 2 else 1
        }
        when (side) {
            1 -> {
                setPositionX(street.left - creature.width / 2)
            }

            2 -> {
                setPositionX(street.right + creature.width / 2)
            }
        }
        super.onActivate()
    }
}
