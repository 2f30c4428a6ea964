package app.farm

import math.Rgba
import rs.lib.mp.pixi.Rectangle
import time.TimeUtils
import java.util.Calendar
import kotlin.math.cos
import kotlin.math.PI

/** The village's size in global units and its light. */
class LandscapeModel(val bounds: Rectangle) {
    /**
     * The light of the hour of the app's clock, gray from 0.35 at midnight to 1 at noon. Both
     * channels ("light" on figures, "ground") get the same light here.
     */
    fun light(channel: String): Rgba {
        val c = Calendar.getInstance().apply { timeInMillis = TimeUtils.getGmtTime() }
        val hour = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60f
        val v = 0.35f + 0.65f * (1f - cos(2f * PI.toFloat() * hour / 24f)) / 2f
        return Rgba(v, v, v, 1f)
    }
}
