/*
 * Fills this FrameLayout with one RecyclerView laid out by OverFlyingLayoutManager, with an 8dp
 * item gap and a CenterScrollListener attached. Callers set the adapter and scroll through
 * setAdapter and smoothScrollToPosition, which pass straight to that RecyclerView.
 */
package priveria.crush.utilities.library.banner

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.widget.FrameLayout
import priveria.crush.utilities.library.banner.layoutmanager.CenterScrollListener
import priveria.crush.utilities.library.banner.layoutmanager.OverFlyingLayoutManager

/**
 * Banner of side-by-side items: a RecyclerView laid out by OverFlyingLayoutManager that settles
 * on the nearest item after each scroll.
 */
class BannerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnBannerItemClickListener {
        fun onItemClick(position: Int)
    }

    private val recyclerView = RecyclerView(context)

    init {
        // 8dp between items.
        recyclerView.layoutManager = OverFlyingLayoutManager((8 * resources.displayMetrics.density).toInt())
        // Added once at construction, so every later scroll of the banner goes through this
        // listener.
        recyclerView.addOnScrollListener(CenterScrollListener())
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        recyclerView.adapter = adapter
    }

    /**
     * Reaches OverFlyingLayoutManager.smoothScrollToPosition, which jumps without animation while
     * the item size is still unknown and otherwise scrolls by position * interval - offset.
     */
    fun smoothScrollToPosition(position: Int) {
        recyclerView.smoothScrollToPosition(position)
    }
}
