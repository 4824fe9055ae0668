/*
 * Shows sticker images from a Stickers set in a RecyclerView and reports taps to a Listener. The
 * sticker list is taken from mainStickers once, at construction. Each row loads its sticker's URL,
 * and a click hands the sticker at the row's current position to lister.itemClicked.
 */
package priveria.crush.architecture.adapters.recyclerview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.realm.RealmList
import kotlinx.android.synthetic.main.recyclerview_emoj.view.*
import priveria.crush.R
import priveria.crush.architecture.models.Sticker
import priveria.crush.architecture.models.Stickers
import priveria.crush.utilities.extensions.loadUrl

class EmoijsAdapter(val context: Context?, val mainStickers: Stickers, var lister: Listener) : RecyclerView.Adapter<EmoijsAdapter.ViewHolder>() {

    /**
     * Both binding and clicks read this list, so it must be non-null before the RecyclerView asks
     * for a count.
     */
    var stickers: RealmList<Sticker>? = mainStickers.stickers

    override fun getItemCount(): Int {
       return stickers!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_emoj, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        loadUrl(holder.view.emojImage, stickers!![position]!!.url)

    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.setOnClickListener {
                // The position is resolved at tap time, so the sticker passed matches what the row
                // currently shows.
                lister.itemClicked(stickers!![adapterPosition]!!)
            }

        }

    }

    /**
     * Implemented by the host that acts on the chosen sticker; it is called once per tap.
     */
    interface Listener {
        fun itemClicked(sticker: Sticker)
    }

}
