package yo.core.options

import yo.lib.mp.model.YoModel

/** Remembers which features the user has tried, kept in YoModel.options. */
object UsageOptions {
    fun markUsed(id: String) = YoModel.options.setBoolean("used.$id", true)
}
