/*
 * Exposes the update icon's drawable resource id under a plain name.
 */
package res

import yo.app.R

object Drawables {
    val ic_update: Int = R.drawable.ic_update
}
