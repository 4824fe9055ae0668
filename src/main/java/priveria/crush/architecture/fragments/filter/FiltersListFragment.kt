/*
 * Shows a horizontal strip of filter previews for one image and forwards the filter the user
 * picks. The host passes the image through setOriginalBitmap and a FiltersListFragmentListener
 * through setMListener. onViewCreated sets up the RecyclerView with a ThumbnailsAdapter over
 * thumbnailItemList, then calls prepareThumbnail. That method builds the thumbnails on a
 * background thread and posts a ThumbnailRefreshRunnable that swaps the results into
 * thumbnailItemList. When a thumbnail is tapped, the adapter calls onFilterSelected here, which
 * passes the filter on to the host listener.
 */
package priveria.crush.architecture.fragments.filter

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zomato.photofilters.FilterPack
import com.zomato.photofilters.imageprocessors.Filter
import com.zomato.photofilters.utils.ThumbnailItem
import com.zomato.photofilters.utils.ThumbnailsManager

import priveria.crush.R
import priveria.crush.architecture.adapters.recyclerview.ThumbnailsAdapter
import priveria.crush.utilities.helpers.EqualSpacingItemDecoration
import priveria.crush.utilities.helpers.dpToPx

class FiltersListFragment : Fragment(), ThumbnailsAdapter.ThumbnailsAdapterListener {

    var mAdapter: ThumbnailsAdapter? = null

    var listener: FiltersListFragmentListener? = null

    var originalImage: Bitmap? = null

    var thumbnailItemList: ArrayList<ThumbnailItem> = arrayListOf()

    interface FiltersListFragmentListener {
        fun onFilterSelected(filter: Filter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_filters_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A fresh list is made each time the view is created, and the adapter is built over this
        // same instance. That is why ThumbnailRefreshRunnable clears and refills the list rather
        // than replacing it.
        this.thumbnailItemList = arrayListOf()
        this.mAdapter = ThumbnailsAdapter(this.activity!!, this.thumbnailItemList, this)
        val layoutManager = LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()

        // 8 dp converted to pixels and used as the gap between thumbnails.
        val space = dpToPx(8)

        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(EqualSpacingItemDecoration(space, LinearLayoutManager.HORIZONTAL))
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter  = this.mAdapter

        // originalImage must be set through setOriginalBitmap before this runs, or no thumbnails
        // are built.
        this.prepareThumbnail(this.originalImage)
    }

    fun setOriginalBitmap(bitmap: Bitmap?) {
        this.originalImage = bitmap
    }

    fun prepareThumbnail(bitmap: Bitmap?) {

        // Scaling and filtering run off the main thread; the adapter's list is replaced and
        // refreshed back on the UI thread. A fragment detached before this starts builds nothing.
        Thread {
            if (bitmap == null) return@Thread
            val activity = this.activity ?: return@Thread

            // The aspect ratio is not kept: any input becomes 200x200, and false turns off
            // bilinear smoothing.
            val thumImage = Bitmap.createScaledBitmap(bitmap, 200, 200, false) ?: return@Thread

            // ThumbnailsManager keeps a shared list; clearing it first keeps items from an earlier
            // run out of this one.
            ThumbnailsManager.clearThumbs()

             //add normal bitmap first
            val thumbnailItem = ThumbnailItem()
            thumbnailItem.image = thumImage
            // No filter is set on this item, so it stands for the plain image at the head of the
            // list.
            thumbnailItem.filterName = activity.getString(R.string.filter_normal)

            ThumbnailsManager.addThumb(thumbnailItem)


            // Every item starts from the same thumImage and differs only in the filter and name it
            // carries.
            FilterPack.getFilterPack(activity).forEach { filter ->
                val item = ThumbnailItem()
                item.image = thumImage
                item.filter = filter
                item.filterName = filter.name
                ThumbnailsManager.addThumb(item)
            }

            // The processed list is taken from here, not from the items added above.
            val thumbnails = ThumbnailsManager.processThumbs(activity)

            // The list and the adapter change only on the UI thread, so the result is posted there
            // instead of being applied here.
            activity.runOnUiThread(ThumbnailRefreshRunnable(this, thumbnails))

        }.start()
    }


    fun setMListener(listener: FiltersListFragmentListener) {
        this.listener = listener
    }

    /**
     * Called by ThumbnailsAdapter on a tap; it does nothing if setMListener was never called.
     */
    override fun onFilterSelected(filter: Filter) {
        this.listener?.onFilterSelected(filter)
    }
}
