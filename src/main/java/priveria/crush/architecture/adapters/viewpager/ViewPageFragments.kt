package priveria.crush.architecture.adapters.viewpager

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * One page per fragment, in list order; the fragments are kept by the list so callers can reach
 * them by page index.
 */
class ViewPageFragments(fragmentManager: FragmentManager, val fragments: ArrayList<Fragment>) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
