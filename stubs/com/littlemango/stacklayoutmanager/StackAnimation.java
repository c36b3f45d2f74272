// Stand-in for StackLayoutManager's StackAnimation: the per-card look (scale, alpha...) a subclass gives each card as the stack moves.
package com.littlemango.stacklayoutmanager;

import android.view.View;

public abstract class StackAnimation {
    protected final StackLayoutManager.ScrollOrientation mScrollOrientation;
    protected int mVisibleCount;

    public StackAnimation(StackLayoutManager.ScrollOrientation scrollOrientation, int visibleCount) {
        this.mScrollOrientation = scrollOrientation;
        this.mVisibleCount = visibleCount;
    }

    /**
     * firstMovePercent: how far (0..1) the top card has moved out; position: the card's place in
     * the stack, 0 being the top card.
     */
    public abstract void doAnimation(float firstMovePercent, View itemView, int position);
}
