package priveria.crush.architecture.views

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import priveria.crush.architecture.activities.main.MainActivity

/**
 * Pager of MainActivity. Swipes move between the profile and chats pages as in any ViewPager, but
 * on the discover page (index 1) they belong to the card deck and are ignored here. Until
 * newActivity is called every swipe is ignored.
 */
class MainNonSwipeViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var activity: MainActivity? = null

    fun newActivity(activity: MainActivity) {
        this.activity = activity
    }

    private fun isSwipeAllowed(): Boolean {
        val activity = this.activity ?: return false
        return activity.getCurrentItem() != 1
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return isSwipeAllowed() && ev != null && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return isSwipeAllowed() && ev != null && super.onTouchEvent(ev)
    }
}
