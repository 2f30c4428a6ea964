package searchlist

import android.app.Activity
import android.view.View
import android.widget.PopupMenu
import rs.core.event.Signal

/** A row's menu: a popup of item labels at an anchor; reports the chosen index and the dismissal. */
class SearchHelper {
    val indexSelected = Signal<Int>()
    val dismissed = Signal<Unit>()
    private var popup: PopupMenu? = null

    /** Shows a new menu; listeners of an earlier menu's choice are dropped. */
    fun show(activity: Activity, anchor: View, items: List<SearchItem>) {
        indexSelected.removeAll()
        val menu = PopupMenu(activity, anchor)
        items.forEachIndexed { i, item -> menu.menu.add(0, i, i, item.label()) }
        menu.setOnMenuItemClickListener {
            indexSelected.dispatch(it.itemId)
            true
        }
        menu.setOnDismissListener {
            popup = null
            dismissed.dispatch(Unit)
        }
        popup = menu
        menu.show()
    }

    fun hide() {
        popup?.dismiss()
    }

    fun destroy() {
        hide()
        indexSelected.removeAll()
        dismissed.removeAll()
    }
}
