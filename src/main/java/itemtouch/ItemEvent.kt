package itemtouch

import android.view.View
import searchlist.SearchItem

/** A row asks for its menu: the row's item and the view to anchor the menu at. */
class ItemEvent(@JvmField val item: SearchItem, @JvmField val anchor: View)
