package util

import android.content.Context
import android.content.res.Resources
import kotlin.math.roundToInt

object DimensionUtils {
    /** Density-independent pixels to pixels; without a context the system density is used. */
    fun dpToPx(context: Context?, dp: Int): Int =
        (dp * (context?.resources ?: Resources.getSystem()).displayMetrics.density).roundToInt()
}
