package priveria.crush.architecture.adapters.recyclerview

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zomato.photofilters.imageprocessors.Filter
import com.zomato.photofilters.utils.ThumbnailItem
import priveria.crush.R

class ThumbnailsAdapter(
        var context: Context,
        var thumbnailItemList: ArrayList<ThumbnailItem>,
        var listener: ThumbnailsAdapterListener
)
    : RecyclerView.Adapter<ThumbnailsAdapter.ViewHolder>() {
    /**
     * Index of the highlighted row. It starts at 0, so the first item appears selected before any
     * tap.
     */
    private var selectedIndex = 0

    interface ThumbnailsAdapterListener {
        fun onFilterSelected(filter: Filter)
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        return thumbnailItemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.thumbnail_list_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val thumbnailItem = thumbnailItemList.get(position)
        holder.view.findViewById<ImageView>(R.id.thumbnail).setImageBitmap(thumbnailItem.image)
        holder.view.findViewById<ImageView>(R.id.thumbnail).setOnClickListener(
                View.OnClickListener {
                    listener.onFilterSelected(thumbnailItem.filter)
                    selectedIndex = position
                    // A full rebind is used because two rows change at once. For example, moving
                    // from row 2 to row 5 recolors row 2 normal and row 5 selected.
                    notifyDataSetChanged()
                }
                )
        holder.view.findViewById<TextView>(R.id.filterName).text = thumbnailItem.filterName
        // Both branches set a color because views are recycled, so a reused view could otherwise
        // keep the selected color from another row.
        if (selectedIndex == position) {
            holder.view.findViewById<TextView>(R.id.filterName).setTextColor(ContextCompat.getColor(context, R.color.filter_label_selected))
        } else {
            holder.view.findViewById<TextView>(R.id.filterName).setTextColor(ContextCompat.getColor(context, R.color.filter_label_normal))
        }
    }

}
