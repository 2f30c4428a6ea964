/*
 * Clicks the landscapes button on the main screen, then picks the organizer list row whose item
 * equals "Town", idling the main Looper after each step so the fragment and the scene get built.
 * It then reads the single StreetScene under the landscape root and checks its ground layer, its
 * props, its waypoint graph and its two doors.
 */
package app.village

import android.view.View
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import props.Prop
import stage.Door
import yo.app.Launch
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class StreetSceneTest {
    /** Picking the town in the organizer shows the street with its props, graph and doors. */
    @Test
    fun townFromOrganizer() {
        val main = Launch.main()
        main.requireView().findViewById<View>(R.id.button_landscapes).performClick()
        Launch.idle(100)
        val list = main.childFragmentManager.findFragmentById(R.id.landscape_organizer_container)!!.requireView().findViewById<ListView>(R.id.list)
        // The index is searched first, so the test does not depend on where the town sits in the
        // list.
        list.performItemClick(null, (0 until list.count).first { list.getItemAtPosition(it) == "Town" }, 0)
        Launch.idle(100)
        val scene = main.window.screen.getLandscapeViewport().landscape.root.children.filterIsInstance<StreetScene>().single()
        assertEquals(1, scene.groundLayer.children.size)
        // Each prop is written as name, z and depth in child order: all three share z 310, with
        // depths 0, 2 and 4.
        assertEquals(listOf("clock 310.0 0", "garlandStatic 310.0 2", "garland 310.0 4"),
            scene.children.filterIsInstance<Prop>().map { "${it.name} ${it.z} ${it.depth}" })
        val g = scene.scene.getGraph()
        // Nodes w1 to w16 are visited in order, each giving its children as "w<i>:<name>" and then
        // its links as "w<i>><name>", joined by spaces.
        assertEquals("w1:w2 w5>w6 w7>w8 w7>w9 w10>w11 w12>w13 w14:door1 w14:door2 w15>w16", (1..16).flatMap { i ->
            val n = g.getNode("w$i")
            n.children.map { "w$i:${it.name}" } + n.links.map { "w$i>${it.name}" }
        }.joinToString(" "))
        // Each door is written as x, y, depth, open and close sound, settings mode and speed; the
        // two differ only in x, depth and speed.
        assertEquals(listOf("220.8 412.0 8 door_open-02 door_close-01 2 0.0", "237.6 412.0 4 door_open-02 door_close-01 2 120.0"),
            listOf(scene.door1, scene.door2).map { d: Door ->
                "${d.position.x()} ${d.position.y()} ${d.depth} ${d.openSound} ${d.closeSound} ${d.settings().mode} ${d.settings().speed}"
            })
    }
}
