/*
 * Gives each item space pixels before it and on both cross sides, and only the last item also gets
 * space after it, so edges and gaps between neighbours all measure space rather than twice space.
 */
package priveria.crush.utilities.helpers

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Puts space pixels around and between the items; orientation is RecyclerView.HORIZONTAL or
 * RecyclerView.VERTICAL, as in LinearLayoutManager.
 */
class EqualSpacingItemDecoration(private val space: Int, private val orientation: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = state.itemCount
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.left = space
            // E.g. 3 items with space 8: lefts are 8, 8, 8 and rights 0, 0, 8, so each gap is 8.
            outRect.right = if (position == count - 1) space else 0
            outRect.top = space
            outRect.bottom = space
        } else {
            outRect.left = space
            outRect.right = space
            outRect.top = space
            outRect.bottom = if (position == count - 1) space else 0
        }
    }
}
