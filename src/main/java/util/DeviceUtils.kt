package util

import android.content.Context

object DeviceUtils {
    /** A screen whose smallest width is at least 600 dp (a tablet). */
    fun isLargeScreen(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}
