/*
 * Forwards ItemTouchHelper gestures to lambdas the owner sets: a drag passes the adapter positions
 * of the dragged row and its target, and a swipe passes the swiped row's position.
 */
package itemtouch

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Rows are dragged up and down to reorder them and swiped sideways to remove them. */
class SwipeCallback : ItemTouchHelper.Callback() {
    /**
     * Until the owner sets them, both do nothing.
     */
    private var onMove: (Int, Int) -> Unit = { _, _ -> }
    private var onSwipe: (Int) -> Unit = {}

    fun setOnMove(f: (Int, Int) -> Unit) {
        onMove = f
    }

    fun setOnSwipe(f: (Int) -> Unit) {
        onSwipe = f
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        onMove(viewHolder.adapterPosition, target.adapterPosition)
        // True means the move is accepted, so the owner's onMove must already reorder its data.
        return true
    }

    /**
     * The position is RecyclerView.NO_POSITION when the row is no longer bound.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = onSwipe(viewHolder.adapterPosition)
}
