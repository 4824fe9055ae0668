package priveria.crush.architecture.fragments.filter

/**
 * Posted to the UI thread to redraw the thumbnail list after a background rebuild.
 */
internal class ThumbnailRefreshRunnable(private val fragment: FiltersListFragment) : Runnable  {
    override fun run() {
        fragment.mAdapter?.notifyDataSetChanged()
    }
}
