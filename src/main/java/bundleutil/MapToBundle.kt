/*
 * Builds a new Android Bundle that holds a map's entries, through StateUtils.saveMap.
 */
package bundleutil

import android.os.Bundle
import util.StateUtils

object MapToBundle {
    fun convert(map: Map<String, Any?>): Bundle = Bundle().also { StateUtils.saveMap(map, it) }
}
