package app.landscape.buttons

import kc.LandscapeController
import landscape.LandscapeViewport
import rs.lib.mp.pixi.DisplayObject

/**
 * What the scripted scenes work on: the landscape, the landscape root (for its camera animator),
 * the scene layer (the landscape with its text) and the root of the screen's controls.
 */
class SceneModel(
    val landscape: LandscapeController,
    val landscapeRoot: LandscapeViewport,
    val sceneLayer: DisplayObject,
    val controlsRoot: AppScreen,
)
