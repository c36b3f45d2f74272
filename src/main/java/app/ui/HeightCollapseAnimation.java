/*
 * Shrinks a view's height linearly from collapsedHeight to zero over the animation, then hides the
 * view with GONE.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightCollapseAnimation extends Animation {

    public final View view;
    public final int collapsedHeight;

    public HeightCollapseAnimation(View view, int collapsedHeight) {
        this.view = view;
        this.collapsedHeight = collapsedHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // On the final frame the view is hidden rather than set to height 0; the last height set
        // stays in its layout params.
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        } else {
            // For example, collapsedHeight 200 at interpolated time 0.25 gives a height of 200 -
            // 50 = 150.
            view.getLayoutParams().height = collapsedHeight - (int) (collapsedHeight * interpolatedTime);
            view.requestLayout();
        }
    }
}
