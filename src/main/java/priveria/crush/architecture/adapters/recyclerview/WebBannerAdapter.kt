/*
 * Supplies banner pages for a BannerLayout, loading each Resource's url into an image view. Image
 * taps are forwarded, with the row position, to the optional click listener. The item count is
 * fixed at nine whatever urlList holds, so extra rows show a cleared image.
 */
package priveria.crush.architecture.adapters.recyclerview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import priveria.crush.R
import priveria.crush.application.glide.GlideApp
import priveria.crush.architecture.models.Resource
import priveria.crush.utilities.extensions.loadUrl
import priveria.crush.utilities.library.banner.BannerLayout

class WebBannerAdapter(var context: Context, var urlList: List<Resource>, var onBannerItemClickListener: BannerLayout.OnBannerItemClickListener?) : RecyclerView.Adapter<WebBannerAdapter.MzViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MzViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_image,
            parent,
            false
        )
        return MzViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: MzViewHolder,
        position: Int
    ) {
        // With an empty list the holder is left untouched, so a reused view keeps any image it
        // already showed.
        if (urlList.isEmpty()) {
            return
        }
        // Guards against the fixed item count below running past urlList; such rows are empty
        // slots and drop any image left from reuse.
        if (position < urlList.size) {
            val url = urlList[position].url
            val itemView = holder.itemView
            // A resource whose url is null makes the !! throw, so each entry within the first nine
            // needs one.
            loadUrl(itemView.findViewById<ImageView>(R.id.image), url!!)
        } else {
            GlideApp.with(context).clear(holder.itemView.findViewById<ImageView>(R.id.image))
        }
    }



    override fun getItemCount(): Int {
        // Nine rows are reported regardless of urlList. A list of 3 leaves rows 3 to 8 blank, and
        // entries past index 8 are never shown.
        return 9
    }


    inner class MzViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {

            itemView.findViewById<ImageView>(R.id.image).setOnClickListener { v ->
                if (onBannerItemClickListener != null)
                    // position is read at tap time, not in init, so it reflects the holder's
                    // current row. Taps do nothing when no listener was passed.
                    onBannerItemClickListener!!.onItemClick(position)
            }
        }
    }


}
