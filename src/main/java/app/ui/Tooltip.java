/*
 * Shows a given view as an overlay in the activity's decor view, wrapped in a full-width
 * FrameLayout at the bottom with 16 dp side margins. Two 400 ms alpha animations drive its
 * lifecycle through their listeners. The end of the fade-in schedules hideRunnable after
 * displayDuration. hide() starts the fade-out, and the end of the fade-out removes the container
 * and cancels the pending runnable. The shown and animating flags are shared by all of these.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import app.util.UtilsKt;

public class Tooltip {
    public View anchorView;
    public FrameLayout container;
    public FrameLayout.LayoutParams layoutParams;
    public boolean shown;
    public boolean animating;
    public Animation fadeIn;
    public Animation fadeOut;
    public Handler handler;
    public ViewGroup rootView;
    public long displayDuration;
    public Runnable hideRunnable;
    public Animation.AnimationListener showListener;
    public Animation.AnimationListener hideListener;

    public void hide() {
        // A call made during a fade is ignored, not queued, so a touch during the fade-in does
        // nothing and the scheduled runnable hides the tooltip later.
        if (shown && !animating) {
            if (fadeOut != null) {
                container.startAnimation(fadeOut);
            } else {
                rootView.removeView(container);
                handler.removeCallbacks(hideRunnable);
                shown = false;
            }
        }

    }

    public Tooltip(Activity activity, View anchorView) {
        this.handler = new Handler();
        this.displayDuration = 2000L;
        this.hideRunnable = new Runnable() {
            public void run() {
                Tooltip.this.hide();
            }
        };
        this.showListener = new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // The timer starts only after the fade-in ends, so with the defaults the fade-out
                // begins 2400 ms after the fade-in starts.
                Tooltip.this.handler.postDelayed(Tooltip.this.hideRunnable, Tooltip.this.displayDuration);
                animating = false;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                animating = true;
            }
        };
        this.hideListener = new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                Tooltip.this.rootView.removeView(Tooltip.this.container);
                // Cancelling here stops a timer left over from an early, touch-triggered hide from
                // calling hide() again.
                Tooltip.this.handler.removeCallbacks(Tooltip.this.hideRunnable);
                animating = false;
                shown = false;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                animating = true;
            }
        };
        this.rootView = (ViewGroup)activity.getWindow().getDecorView();
        this.container = new FrameLayout(activity.getBaseContext());
        this.layoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        this.layoutParams.setMargins(UtilsKt.dpToPx(16.0F), UtilsKt.dpToPx(86.0F), UtilsKt.dpToPx(16.0F), 0);
        this.container.setLayoutParams(this.layoutParams);
        this.fadeIn = new AlphaAnimation(0.0F, 1.0F);
        this.fadeIn.setDuration(400L);
        this.fadeIn.setAnimationListener(this.showListener);
        this.fadeOut = new AlphaAnimation(1.0F, 0.0F);
        this.fadeOut.setDuration(400L);
        this.fadeOut.setAnimationListener(this.hideListener);
        this.anchorView = anchorView;
        // addView throws IllegalStateException if anchorView already has a parent, so the view
        // passed in must be detached.
        this.container.addView(anchorView);
        this.container.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The container's listener receives only touches its child does not consume, so a
                // tap hides the tooltip only where the anchor view leaves ACTION_DOWN unhandled.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Tooltip.this.hide();
                }

                return false;
            }
        });
    }
}
