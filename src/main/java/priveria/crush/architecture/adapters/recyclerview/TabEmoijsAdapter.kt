/*
 * Shows each sticker in stickers as one image row, loading its resourceUrl into the emojImage
 * view. Taps are reported to the Listener as the tapped row's adapter position, which indexes
 * stickers.
 */
package priveria.crush.architecture.adapters.recyclerview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import priveria.crush.R
import priveria.crush.architecture.models.Stickers
import priveria.crush.utilities.extensions.loadUrl

class TabEmoijsAdapter(val context: Context?, val stickers: ArrayList<Stickers>, var lister: Listener) :
        RecyclerView.Adapter<TabEmoijsAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return stickers.size;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabEmoijsAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_tab_emoj, parent, false)
        return ViewHolder(view)
    }



    override fun onBindViewHolder(holder: TabEmoijsAdapter.ViewHolder, position: Int) {
        val view = holder.view.findViewById<ImageView>(R.id.emojImage)
        // A sticker whose resourceUrl is null makes the !! throw during binding, so every entry
        // must carry one.
        loadUrl(view!!, stickers.get(position).resourceUrl!!)
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        init {

            // The listener is attached once per holder. It reads adapterPosition at tap time, so a
            // reused holder reports its current row rather than the row it was first bound to.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    lister.itemClicked(adapterPosition);
                }
            })
        }

    }

    interface Listener {
        fun itemClicked(position: Int)
    }
}
