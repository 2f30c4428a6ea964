package app.farm

import actor.CatActor
import rs.lib.mp.spine.SpineObject

/**
 * A figure that can hold the cat in its "cat" slot (the tree, the bench): [container] gives the
 * slot's place and scale, [spineObject] draws the held skeleton.
 */
interface HostActor {
    val container: CatActor
    val displayObject: CatActor
    val spineObject: SpineObject?

    companion object {
        fun of(host: CatActor): HostActor = object : HostActor {
            override val container = host
            override val displayObject = host
            override val spineObject = host.spine
        }
    }
}
