// Stand-in for the ExpandableLayout widget: a FrameLayout whose height runs between 0 (collapsed, the start) and its content's height, animated or at once.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {
    private static final int DURATION = 300;
    private float expansion;
    private boolean expanded;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) { this(context, null); }
    public ExpandableLayout(Context context, AttributeSet attrs) { super(context, attrs); setVisibility(View.GONE); }
    public boolean isExpanded() { return expanded; }

    public void setExpanded(boolean expand, boolean animate) {
        if (expand == expanded) return;
        expanded = expand;
        if (animator != null) animator.cancel();
        float target = expand ? 1f : 0f;
        if (!animate) { setExpansion(target); return; }
        // No interpolator is set, so ValueAnimator's accelerate-decelerate default runs; the
        // library eases with fast-out-slow-in and also supports horizontal orientation and
        // parallax, which are absent here.
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> setExpansion((Float) animation.getAnimatedValue()));
        animator.start();
    }

    private void setExpansion(float expansion) {
        this.expansion = expansion;
        setVisibility(expansion == 0f ? View.GONE : View.VISIBLE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}
