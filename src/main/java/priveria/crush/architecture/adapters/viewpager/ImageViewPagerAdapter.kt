package priveria.crush.architecture.adapters.viewpager

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import priveria.crush.architecture.models.Resource
import priveria.crush.utilities.extensions.loadUrl

/**
 * One full-size image page per resource. A resource without a url gives an empty page, so pages
 * still line up with the tabs built from the same list.
 */
class ImageViewPagerAdapter(val context: Context?, val images: List<Resource>,
                            val scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP) : PagerAdapter() {

    override fun getCount(): Int {
        return images.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context)
        imageView.scaleType = scaleType
        val url = images[position].url
        if (url != null && url != "") {
            imageView.loadUrl(url)
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
