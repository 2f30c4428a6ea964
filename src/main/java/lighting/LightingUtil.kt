package lighting

import app.farm.LandscapeModel

object LightingUtil {
    /**
     * Multiplies the transform's RGB multipliers in place by the landscape light of the channel
     * ("light" or "ground"). The light here is the same at every distance.
     */
    fun applyLight(model: LandscapeModel, t: FloatArray, distanceMeters: Float, channel: String) {
        val light = model.light(channel).components
        for (i in 0..2) t[i] *= light[i]
    }
}
