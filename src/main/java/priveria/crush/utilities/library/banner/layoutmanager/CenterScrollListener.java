/*
 * Snaps a RecyclerView driven by OverFlyingLayoutManager so an item sits centred once scrolling
 * stops, and forwards scroll-state changes and page selections to the manager's page-change
 * listener. mAutoSet links two idle events: the first triggers a corrective smooth scroll, and the
 * idle ending that scroll reports the selected page.
 */
package priveria.crush.utilities.library.banner.layoutmanager;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener{

    private boolean mAutoSet = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Any other layout manager makes this cast throw ClassCastException.
        OverFlyingLayoutManager fancyCoverFlowLayoutManager = (OverFlyingLayoutManager) recyclerView.getLayoutManager();

        OverFlyingLayoutManager.OnPageChangeListener onPageChangeListener = fancyCoverFlowLayoutManager.onPageChangeListener;
        if(onPageChangeListener != null){
            onPageChangeListener.onPageScrollStateChanged(newState);
        }

        if(newState == RecyclerView.SCROLL_STATE_IDLE){
            if(mAutoSet){
                if(onPageChangeListener != null){
                    onPageChangeListener.onPageSelected(fancyCoverFlowLayoutManager.getCurrentPosition());
                }
                mAutoSet = false;
            }else {
                int targetScrollOffset = fancyCoverFlowLayoutManager.getOffsetToCenter();
                // Zero offset means an item is already centred, so the page is reported at once.
                if(targetScrollOffset != 0){
                    if (fancyCoverFlowLayoutManager.getOrientation() == OrientationHelper.VERTICAL) {
                        recyclerView.smoothScrollBy(0, targetScrollOffset);
                    } else {
                        recyclerView.smoothScrollBy(targetScrollOffset, 0);
                    }
                    mAutoSet = true;
                }else{
                    if(onPageChangeListener != null){
                        onPageChangeListener.onPageSelected(fancyCoverFlowLayoutManager.getCurrentPosition());
                    }
                    mAutoSet = false;
                }
            }
        }else if(newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                newState == RecyclerView.SCROLL_STATE_SETTLING){
            // A new drag or fling clears the flag so the next idle is checked for centring.
            mAutoSet = false;
        }

    }
}
