package priveria.crush.architecture.fragments.filter

import com.zomato.photofilters.utils.ThumbnailItem

/**
 * Posted to the UI thread to put the thumbnails of a background rebuild into the list and redraw it.
 */
internal class ThumbnailRefreshRunnable(private val fragment: FiltersListFragment, private val thumbnails: List<ThumbnailItem>) : Runnable  {
    override fun run() {
        fragment.thumbnailItemList.clear()
        fragment.thumbnailItemList.addAll(thumbnails)
        fragment.mAdapter?.notifyDataSetChanged()
    }
}
