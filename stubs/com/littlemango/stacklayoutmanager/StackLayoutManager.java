// Stand-in for StackLayoutManager: lays cards out as a stack that the user scrolls card by card, through the given StackAnimation and StackLayout classes.
package com.littlemango.stacklayoutmanager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class StackLayoutManager extends RecyclerView.LayoutManager {

    public enum ScrollOrientation {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP
    }

    private final ScrollOrientation mScrollOrientation;
    private final int mVisibleItemCount;
    private final StackAnimation mAnimation;
    private final StackLayout mLayout;
    private RecyclerView mRecyclerView;
    private int mScrollOffset;
    private int mLastUnit;

    public StackLayoutManager(ScrollOrientation scrollOrientation, int visibleCount,
                              Class<? extends StackAnimation> animation, Class<? extends StackLayout> layout) {
        this.mScrollOrientation = scrollOrientation;
        this.mVisibleItemCount = visibleCount;
        try {
            this.mAnimation = animation.getConstructor(ScrollOrientation.class, int.class).newInstance(scrollOrientation, visibleCount);
            this.mLayout = layout.getConstructor(ScrollOrientation.class, int.class, int.class).newInstance(scrollOrientation, visibleCount, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("StackAnimation needs a (ScrollOrientation, int) and StackLayout a (ScrollOrientation, int, int) public constructor", e);
        }
    }

    public StackAnimation getAnimation() { return mAnimation; }

    /** Distance in pixels between two cards of the stack. */
    public void setItemOffset(int offset) { mLayout.setItemOffset(offset); requestLayout(); }
    public int getFirstVisibleItemPosition() { int unit = unit(); return unit == 0 ? 0 : mScrollOffset / unit; }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) { super.onAttachedToWindow(view); mRecyclerView = view; }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        mRecyclerView = null;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mScrollOrientation == ScrollOrientation.LEFT_TO_RIGHT || mScrollOrientation == ScrollOrientation.RIGHT_TO_LEFT;
    }

    @Override
    public boolean canScrollVertically() { return !canScrollHorizontally(); }

    /** One card's worth of scrolling: the width (horizontal) or height (vertical) of the view. */
    private int unit() { return canScrollHorizontally() ? getWidth() : getHeight(); }

    /** Cards leave towards the orientation's end: a finger moving that way scrolls forward. */
    private int sign() {
        return mScrollOrientation == ScrollOrientation.RIGHT_TO_LEFT || mScrollOrientation == ScrollOrientation.BOTTOM_TO_TOP ? 1 : -1;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        mLayout.requestLayout();
        // A resized view keeps the same card in front.
        if (mLastUnit > 0 && unit() > 0 && unit() != mLastUnit) mScrollOffset = Math.round(mScrollOffset * (float) unit() / mLastUnit);
        mLastUnit = unit();
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, maxOffset(state.getItemCount())));
        layoutCards(recycler, state.getItemCount());
    }

    private int maxOffset(int itemCount) { return Math.max(0, (itemCount - 1) * unit()); }

    private void layoutCards(RecyclerView.Recycler recycler, int itemCount) {
        detachAndScrapAttachedViews(recycler);
        int unit = unit();
        if (itemCount > 0 && unit > 0) {
            int first = mScrollOffset / unit;
            float firstMovePercent = (mScrollOffset % unit) / (float) unit;
            int last = Math.min(itemCount - 1, first + mVisibleItemCount);
            // The deepest card is added first, so the top card is drawn over the rest.
            for (int position = last; position >= first; position--) {
                View view = recycler.getViewForPosition(position);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                mLayout.doLayout(this, mScrollOffset, firstMovePercent, view, position - first);
                mAnimation.doAnimation(firstMovePercent, view, position - first);
            }
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int before = mScrollOffset;
        mScrollOffset = Math.max(0, Math.min(maxOffset(state.getItemCount()), mScrollOffset + sign() * delta));
        layoutCards(recycler, state.getItemCount());
        return (mScrollOffset - before) * sign();
    }

    /** When a drag or fling ends between two cards, the stack settles on the nearer one. */
    @Override
    public void onScrollStateChanged(int state) {
        int unit = unit();
        if (state == RecyclerView.SCROLL_STATE_IDLE && unit > 0 && mScrollOffset % unit != 0) {
            settleAt(Math.round(mScrollOffset / (float) unit));
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        settleAt(Math.max(0, Math.min(position, state.getItemCount() - 1)));
    }

    private void settleAt(int position) {
        if (mRecyclerView == null) return;
        int distance = (position * unit() - mScrollOffset) * sign();
        if (canScrollHorizontally()) {
            mRecyclerView.smoothScrollBy(distance, 0);
        } else {
            mRecyclerView.smoothScrollBy(0, distance);
        }
    }
}
