package rf.poputi.Views.Map.TransportSheetWrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager whose swiping can be switched off and whose height follows the current page until
 * finishUpdate is set.
 */
public class TransportViewPager extends ViewPager {

    public boolean pagingEnabled = true;
    public boolean finishUpdate = false;
    public int bottomOffset = 0;

    public TransportViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Up and down events always reach the pager; only the rest are blocked while paging is disabled
        if(event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_DOWN) {
            return this.pagingEnabled && super.onInterceptTouchEvent(event);
        } else
            return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    public void setFinishUpdate(boolean updated){
        this.finishUpdate = updated;
    }

    public void setBottomOffset(int bottomOffset){
        this.bottomOffset = bottomOffset;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once finishUpdate is true the size comes straight from the specs and no child is
        // measured here, so the height stops following the page.
        if(finishUpdate) {
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);
            setMeasuredDimension(width, height);
            return;
        }

        // Fit the height of the current page, capped at the screen height minus the bottom offset
        int height = 0;
        for(int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified height spec lets each child report its natural height instead of
            // being squeezed to the pager.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            // Children are not kept in page order, so the child is matched to the current page's
            // fragment; only that one child sets the height.
            if(h > height && getAdapter().isViewFromObject(child, ((FragmentPagerAdapter) getAdapter()).getItem(getCurrentItem())))
                height = h;
        }

        // With no children, or a zero-height current child, the parent's height spec is passed on
        // unchanged.
        if (height != 0) {
            // With a 1920 px display and bottomOffset 200 the cap is 1720: a 2000 px page gets
            // exactly 1720, a 900 px page gets 900.
            int screenHeight = getResources().getDisplayMetrics().heightPixels - bottomOffset;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height > screenHeight ? screenHeight : height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
