/*
 * Adds one decision per gesture on top of BottomSheetBehavior: at ACTION_DOWN it checks whether
 * the current page's scroll view can still scroll up and contains the touch, and if so every event
 * of that gesture bypasses the sheet's interception. Nested scrolling is filtered the same way, by
 * refusing scrolls whose target is not that page's scroll view. Everything else runs through the
 * base behaviour unchanged.
 */
package rf.poputi.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet behaviour for a sheet whose pages each scroll their own content. contentView is the
 * content of the page shown now (its parent is the page's scroll view); the owner points it at
 * the new page whenever the page changes. While a touch starts on that content and the content is
 * scrolled away from its top, the gesture is left to the content instead of dragging the sheet,
 * and nested scrolls are followed only when they come from that page's scroll view.
 */
public class ScrollViewBottomSheetBehavior extends BottomSheetBehavior<View> {

    public View contentView;

    /**
     * Set on ACTION_DOWN and kept until the gesture ends.
     */
    private boolean contentScrolling;

    public ScrollViewBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View scrollView = getScrollView();
            // canScrollVertically(-1) is true when the content is not at its top; a touch on a
            // page scrolled to its top, or outside that page, lets the sheet drag as usual.
            contentScrolling = scrollView != null && scrollView.canScrollVertically(-1)
                    && parent.isPointInChildBounds(scrollView, (int) event.getX(), (int) event.getY());
        }
        if (contentScrolling) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                contentScrolling = false;
            }
            // The base behaviour still sees the event, so its drag state stays in step.
            super.onInterceptTouchEvent(parent, child, event);
            // Returning false keeps the coordinator from taking the gesture, so the touch goes on
            // to the scroll view.
            return false;
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type) {
        View scrollView = getScrollView();
        // With no contentView every target is accepted; otherwise a scroll from another page's
        // view, such as one kept offscreen, cannot move the sheet.
        if (scrollView != null && target != scrollView) {
            return false;
        }
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    /**
     * The page's scroll view: contentView's parent, or contentView itself when it has no parent
     * view.
     */
    private View getScrollView() {
        if (contentView == null) {
            return null;
        }
        ViewParent parent = contentView.getParent();
        return parent instanceof View ? (View) parent : contentView;
    }
}
