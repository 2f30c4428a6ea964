package app.cat

import actor.CatActor
import app.farm.DirectionalSpineActor

/** The distance before a segment's end at which a move hands over to the next one. */
var DirectionalSpineActor.speedFactor: Float
    get() = brakingDistance
    set(v) {
        brakingDistance = v
    }

val DirectionalSpineActor.spineActor: CatActor get() = actor
