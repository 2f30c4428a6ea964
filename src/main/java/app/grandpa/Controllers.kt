/*
 * Gives three names in this package to the one library actor-controller type.
 */
package app.grandpa

typealias Controller = rs.lib.mp.gl.actor.ActorController
typealias ActorController = rs.lib.mp.gl.actor.ActorController
typealias SceneController = rs.lib.mp.gl.actor.ActorController
