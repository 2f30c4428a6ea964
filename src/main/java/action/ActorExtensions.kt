/*
 * Lets code holding a DirectionalSpineActor reach its CatActor figure directly.
 */
package action

import actor.CatActor
import app.farm.DirectionalSpineActor

val DirectionalSpineActor.spineActor: CatActor get() = actor
