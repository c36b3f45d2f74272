// Stand-in for StackLayoutManager's StackLayout: where a subclass places each card as the stack moves.
package com.littlemango.stacklayoutmanager;

import android.view.View;

public abstract class StackLayout {
    protected final StackLayoutManager.ScrollOrientation mScrollOrientation;
    protected int mVisibleCount;
    protected int mPerItemOffset;

    public StackLayout(StackLayoutManager.ScrollOrientation scrollOrientation, int visibleCount, int perItemOffset) {
        this.mScrollOrientation = scrollOrientation;
        this.mVisibleCount = visibleCount;
        this.mPerItemOffset = perItemOffset;
    }

    void setItemOffset(int offset) { this.mPerItemOffset = offset; }

    /**
     * scrollOffset: pixels scrolled so far (one card width or height per card); firstMovePercent:
     * how far (0..1) the top card has moved out; position: the card's place in the stack, 0 being
     * the top card.
     */
    public abstract void doLayout(StackLayoutManager stackLayoutManager, int scrollOffset, float firstMovePercent, View itemView, int position);

    /** Called when the stack is laid out afresh (size or data may have changed). */
    public abstract void requestLayout();
}
