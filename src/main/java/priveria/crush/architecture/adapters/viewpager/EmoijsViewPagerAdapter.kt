package priveria.crush.architecture.adapters.viewpager

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import priveria.crush.architecture.adapters.recyclerview.EmoijsAdapter
import priveria.crush.architecture.models.Sticker
import priveria.crush.architecture.models.Stickers

/**
 * One page per sticker set, each a grid of its stickers; a tapped sticker goes to listener.
 */
class EmoijsViewPagerAdapter(val context: Context?, val stickers: ArrayList<Stickers>, var listener: EmojiListener) : PagerAdapter(), EmoijsAdapter.Listener {

    /**
     * Stickers in a row of each page.
     */
    private val columns = 4

    interface EmojiListener {
        fun emojiClicked(sticker: Sticker)
    }

    override fun getCount(): Int {
        return stickers.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val recyclerView = RecyclerView(container.context)
        recyclerView.layoutManager = GridLayoutManager(container.context, columns)
        // EmoijsAdapter needs the set's list, so a set without one stays an empty page.
        if (stickers[position].stickers != null) {
            recyclerView.adapter = EmoijsAdapter(context, stickers[position], this)
        }
        container.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return recyclerView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun itemClicked(sticker: Sticker) {
        listener.emojiClicked(sticker)
    }
}
