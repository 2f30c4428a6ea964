/*
 * Each show() builds a new AlertDialog from the item titles; a tap maps its index back to the
 * MenuItem.
 */
package rs.lib.mp.ui

import android.app.AlertDialog
import android.content.Context

/** A list of menu items in an Android dialog; picking one closes it. */
class ListDialog(private val context: Context, private val items: List<MenuItem>) {
    private var onSelect: ((MenuItem) -> Unit)? = null
    private var onDismiss: ((ListDialog) -> Unit)? = null

    fun setOnSelect(f: (MenuItem) -> Unit) {
        onSelect = f
    }

    fun setOnDismiss(f: (ListDialog) -> Unit) {
        onDismiss = f
    }

    fun show() {
        // The lambdas read the fields when they fire, so callbacks set after show() still apply.
        AlertDialog.Builder(context)
            .setItems(items.map { it.title }.toTypedArray()) { _, i -> onSelect?.invoke(items[i]) }
            .setOnDismissListener { onDismiss?.invoke(this) }
            .show()
    }
}
