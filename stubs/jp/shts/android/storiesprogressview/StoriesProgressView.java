// Stand-in for the StoriesProgressView widget: one bar per story that fills over the story's duration, then the next starts; tells its listener.
package jp.shts.android.storiesprogressview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class StoriesProgressView extends LinearLayout {
    private final List<Bar> bars = new ArrayList<>();
    private long storyDuration = 2000L;
    private StoriesListener listener;
    private ValueAnimator animator;

    public StoriesProgressView(Context context) { this(context, null); }
    public StoriesProgressView(Context context, AttributeSet attrs) { super(context, attrs); setOrientation(HORIZONTAL); }

    public void setStoriesCount(int count) {
        destroy();
        removeAllViews();
        bars.clear();
        int gap = Math.round(2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            Bar bar = new Bar(getContext());
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(i == 0 ? 0 : gap, 0, 0, 0);
            addView(bar, params);
            bars.add(bar);
        }
    }

    public void setStoryDuration(long duration) { this.storyDuration = duration; }
    public void setStoriesListener(StoriesListener listener) { this.listener = listener; }

    /** Bars before the given story show full, the rest empty, and the given one starts filling. */
    public void startStories(int from) {
        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setFill(i < from ? 1f : 0f);
        }
        start(from);
    }

    private void start(final int index) {
        stop();
        final Bar bar = bars.get(index);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(storyDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> bar.setFill((Float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) { cancelled = true; }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled || animation != animator) return;
                animator = null;
                if (index + 1 < bars.size()) {
                    if (listener != null) listener.onNext();
                    start(index + 1);
                } else if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        animator.start();
    }

    private void stop() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    public void pause() { if (animator != null) animator.pause(); }
    public void resume() { if (animator != null) animator.resume(); }

    /** Stops the running bar; the bars keep what they show. */
    public void destroy() { stop(); }

    /**
     * Both callbacks default to doing nothing here, whereas the library's StoriesListener declares
     * onNext, onPrev and onComplete without bodies, so its implementers must write all three; this
     * view also has no skip or reverse that could fire onPrev.
     */
    public interface StoriesListener {
        default void onNext() {
        }

        default void onComplete() {
        }
    }

    private static final class Bar extends View {
        private final Paint back = new Paint();
        private final Paint front = new Paint();
        private float fill;

        Bar(Context context) {
            super(context);
            back.setColor(0x8cffffff);
            front.setColor(0xffffffff);
        }

        void setFill(float fill) { this.fill = fill; invalidate(); }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), back);
            canvas.drawRect(0, 0, getWidth() * fill, getHeight(), front);
        }
    }
}
