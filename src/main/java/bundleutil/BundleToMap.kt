/*
 * Turns an Android Bundle into a string-keyed map through BundleUtils.loadMap.
 */
package bundleutil

import android.os.Bundle
import util.BundleUtils

object BundleToMap {
    fun convert(bundle: Bundle): Map<String, Any?> = BundleUtils.loadMap(bundle)
}
