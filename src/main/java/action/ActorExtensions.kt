package action

import actor.CatActor
import app.farm.DirectionalSpineActor

/** The distance before a segment's end at which a move hands over to the next one. */
val DirectionalSpineActor.speedFactor: Float get() = brakingDistance

val DirectionalSpineActor.spineActor: CatActor get() = actor
