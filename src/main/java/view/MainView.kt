package view

import app.landscape.buttons.AppScreen
import dc.YoStage
import ke.AppWindow
import landscape.LandscapeViewport
import landscape.LandscapeLoader
import wd.TouchTarget

/**
 * The main view of the window: what the screen's controls reach. Its mode is 0, the app's full
 * view (2 and 3 are the compact views of other hosts, which this program does not open).
 */
class MainView(private val window: AppWindow) {
    private val model = MainModel(window.modelHolder)
    private val navigator = Navigator(window.activity)
    private val appController = AppController()

    fun getScreen(): AppScreen = window.screen

    fun getStage(): YoStage = window.stage

    fun getModel(): MainModel = model

    fun getNavigator(): Navigator = navigator

    fun getMode(): Int = 0

    fun getAppController(): AppController = appController

    fun getLandscapeHost(): LandscapeViewport = window.screen.getLandscapeViewport()

    fun getLandscapeLoader(): LandscapeLoader = window.loader

    fun getTouchTarget(): TouchTarget = window.screen.getTouchTarget()
}
