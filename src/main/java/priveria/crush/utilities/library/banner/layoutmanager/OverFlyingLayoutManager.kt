package priveria.crush.utilities.library.banner.layoutmanager

import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

/**
 * Horizontal layout manager for BannerLayout: items of the first item's size sit side by side,
 * itemSpace px apart, the current one centred and the others scaled down by their distance from
 * the centre. Scrolling moves a pixel offset; offset = position * interval centres that position.
 */
class OverFlyingLayoutManager(private val itemSpace: Int) : RecyclerView.LayoutManager() {

    interface OnPageChangeListener {
        fun onPageSelected(position: Int)
        fun onPageScrollStateChanged(state: Int)
    }

    @JvmField
    var onPageChangeListener: OnPageChangeListener? = null

    val orientation: Int = OrientationHelper.HORIZONTAL

    private var offset = 0
    private var itemWidth = 0
    private var itemHeight = 0
    /**
     * Position asked for before the first layout, when the item size is not known yet.
     */
    private var pendingPosition = RecyclerView.NO_POSITION

    private val interval: Int
        get() = itemWidth + itemSpace

    private val maxOffset: Int
        get() = Math.max(0, (itemCount - 1) * interval)

    val currentPosition: Int
        get() = if (interval == 0) 0 else Math.round(offset.toFloat() / interval)

    /**
     * Pixels to scroll so that currentPosition sits exactly in the centre.
     */
    val offsetToCenter: Int
        get() = currentPosition * interval - offset

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun canScrollHorizontally(): Boolean {
        return true
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            offset = 0
            return
        }
        // Every item takes the size measured for the first one.
        detachAndScrapAttachedViews(recycler)
        val first = recycler.getViewForPosition(0)
        addView(first)
        measureChildWithMargins(first, 0, 0)
        itemWidth = getDecoratedMeasuredWidth(first)
        itemHeight = getDecoratedMeasuredHeight(first)
        removeAndRecycleView(first, recycler)
        if (pendingPosition != RecyclerView.NO_POSITION) {
            offset = pendingPosition * interval
            pendingPosition = RecyclerView.NO_POSITION
        }
        offset = Math.min(Math.max(offset, 0), maxOffset)
        fill(recycler)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val newOffset = Math.min(Math.max(offset + dx, 0), maxOffset)
        val consumed = newOffset - offset
        offset = newOffset
        fill(recycler)
        return consumed
    }

    override fun scrollToPosition(position: Int) {
        if (interval == 0) {
            pendingPosition = position
        } else {
            offset = position * interval
        }
        requestLayout()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        if (interval == 0) {
            scrollToPosition(position)
        } else {
            recyclerView.smoothScrollBy(position * interval - offset, 0)
        }
    }

    /**
     * Lays out the items that fall inside the width and recycles the rest.
     */
    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        val centerLeft = paddingLeft + (width - paddingLeft - paddingRight - itemWidth) / 2
        val top = paddingTop + (height - paddingTop - paddingBottom - itemHeight) / 2
        for (position in 0 until itemCount) {
            val left = centerLeft + position * interval - offset
            if (left + itemWidth < 0 || left > width) continue
            val view: View = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            layoutDecoratedWithMargins(view, left, top, left + itemWidth, top + itemHeight)
            val distance = Math.min(1f, Math.abs(left - centerLeft).toFloat() / Math.max(1, interval))
            view.scaleX = 1f - 0.15f * distance
            view.scaleY = 1f - 0.15f * distance
        }
        for (holder in ArrayList(recycler.scrapList)) {
            removeAndRecycleView(holder.itemView, recycler)
        }
    }
}
