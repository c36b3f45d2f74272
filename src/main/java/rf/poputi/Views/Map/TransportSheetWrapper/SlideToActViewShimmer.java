/*
 * Keeps one piece of motion state, slidePosition, which both touch handling and a single shared
 * ValueAnimator write and which onDraw turns into the thumb's place and the label's fade. A
 * touch-down on the thumb starts a drag that follows finger deltas; the release either calls
 * completeSlider or springs back, and every slide animation goes through animateSlide, which
 * cancels the previous one. The shimmer is a gradient shader rebuilt lazily in onDraw after colour
 * or size changes, and its sweep is restarted on resize and attach and stopped on detach.
 */
package rf.poputi.Views.Map.TransportSheetWrapper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.transport.sheet.ShimmerAnimatorListener;
import app.transport.sheet.ShimmerStartRunnable;
import app.transport.sheet.SlideAnimationListener;
import rf.poputi.R;

/**
 * Swipe-to-act button of the transport sheet: a rounded track with the label (android:text) and a
 * round thumb with an arrow. Dragging the thumb to the end runs the completion animation
 * (SlideAnimationListener), which fires OnSlideCompleteListener and leaves the view completed,
 * disabled and showing a tick until resetSlider() brings the thumb back (ShimmerAnimatorListener).
 * Released earlier, the thumb springs back and OnSlideUserFailedListener gets isOutside false; a
 * tap off the thumb reports isOutside true. A locked slider ignores touches. A shimmer
 * (ShimmerStartRunnable animating "gradientX") sweeps over the label endlessly.
 */
public class SlideToActViewShimmer extends View {

    public interface OnSlideCompleteListener {
        void onSlideComplete(SlideToActViewShimmer view);
    }

    public interface OnSlideUserFailedListener {
        void onSlideFailed(SlideToActViewShimmer view, boolean isOutside);
    }

    /**
     * Started/ended report the completion animation, startTrack/onAnimationEnd the reset one.
     */
    public interface OnSlideToActAnimationEventListener {
        void onSlideAnimationStarted(SlideToActViewShimmer view, float position);

        void onSlideAnimationEnded(SlideToActViewShimmer view);

        void startTrack(SlideToActViewShimmer view);

        void onAnimationEnd(SlideToActViewShimmer view);
    }

    public interface OnSlideResetListener {
        void onSlideReset(SlideToActViewShimmer view);
    }

    /**
     * Share of the track the thumb must pass for a release to count as reaching the end.
     */
    private static final float COMPLETE_THRESHOLD = 0.9f;

    /**
     * Never assigned in this class, which only cancels it on resize or detach and checks it for
     * null on attach.
     */
    public ObjectAnimator shimmerAnimator;
    /**
     * Only cleared here, in resetSlider; while true, touches and bounce are ignored, onSizeChanged
     * pins the thumb to the end and onDraw shows the tick instead of the arrow.
     */
    public boolean isCompleted;
    /**
     * Offset of the thumb from its start, in px (0 up to width - height).
     */
    public float slidePosition;

    private OnSlideCompleteListener onSlideCompleteListener;
    private OnSlideUserFailedListener onSlideUserFailedListener;
    private OnSlideToActAnimationEventListener onSlideToActAnimationEventListener;
    private OnSlideResetListener onSlideResetListener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrowPath = new Path();
    private final Matrix shimmerMatrix = new Matrix();
    private final TickDrawable tickDrawable = new TickDrawable();
    private final Runnable shimmerStart = new ShimmerStartRunnable(this);
    /**
     * A 4 dp inset: it shrinks the thumb inside the track and pads the label on both sides.
     */
    private final float margin;

    private CharSequence text;
    private int textColor;
    private boolean locked;
    private float gradientX;
    /**
     * Built on first draw and set to null whenever its colours or width would be stale, so the
     * next onDraw rebuilds it.
     */
    private LinearGradient shimmer;
    /**
     * The one slide animation in flight; animateSlide and a touch-down on the thumb cancel it
     * before anything else moves the thumb.
     */
    private ValueAnimator slideAnimator;
    private boolean dragging;
    private float lastX;

    public SlideToActViewShimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With a one-attribute array, android:text sits at index 0; a layout without it leaves
        // text null and no label is drawn.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        text = a.getText(0);
        a.recycle();
        margin = dp(4);
        trackPaint.setColor(Color.parseColor("#F2F2F7"));
        thumbPaint.setColor(Color.WHITE);
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setStrokeWidth(dp(1));
        thumbBorderPaint.setColor(getResources().getColor(R.color.colorShadowCard));
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(dp(2.5f));
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        iconPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        setIconColor(Color.parseColor("#2688FA"));
        setTextColor(getResources().getColor(R.color.colorPrimaryText));
        // Lets the tick's invalidateSelf reach this view; verifyDrawable must accept the tick as
        // well, or the redraw is dropped.
        tickDrawable.setCallback(this);
    }

    public void setText(CharSequence text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        // The gradient bakes in the colour when it is built, so it is dropped here to be rebuilt
        // with the new one.
        shimmer = null;
        invalidate();
    }

    public void setIconColor(int color) {
        iconPaint.setColor(color);
        tickDrawable.paint.setColor(color);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Target of the "gradientX" shimmer animator: x of the highlight on the label.
     */
    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        invalidate();
    }

    public Drawable getAnimatedDrawable() {
        return tickDrawable;
    }

    public OnSlideCompleteListener getOnSlideCompleteListener() {
        return onSlideCompleteListener;
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        onSlideCompleteListener = listener;
    }

    public void setOnSlideUserFailedListener(OnSlideUserFailedListener listener) {
        onSlideUserFailedListener = listener;
    }

    public OnSlideToActAnimationEventListener getOnSlideToActAnimationEventListener() {
        return onSlideToActAnimationEventListener;
    }

    public OnSlideResetListener getOnSlideResetListener() {
        return onSlideResetListener;
    }

    /**
     * Nudges the thumb distance px forward and back, as a hint to slide. Not while locked or
     * completed.
     */
    public void bounce(int distance) {
        if (locked || isCompleted) return;
        // Runs three keyframes over 600 ms, from the current position to the target and back to 0;
        // on a 240 px track, bounce(300) goes out only to 240.
        animateSlide(600, slidePosition, Math.min(distance, maxPosition()), 0f).start();
    }

    /**
     * Brings the thumb back to the start; ShimmerAnimatorListener re-enables the view and stops the
     * tick at the end.
     */
    public void resetSlider() {
        // Cleared before the animation, so the arrow replaces the tick at once; touches stay
        // blocked until the view is enabled again.
        isCompleted = false;
        ValueAnimator reset = animateSlide(300, slidePosition, 0f);
        reset.addListener(new ShimmerAnimatorListener(this));
        reset.start();
    }

    private void completeSlider() {
        // Disabling first makes onTouchEvent refuse touches for the whole completion animation.
        setEnabled(false);
        ValueAnimator complete = animateSlide(200, slidePosition, maxPosition());
        // Added before SlideAnimationListener, so when the animation ends the tick starts before
        // that listener runs.
        complete.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tickDrawable.start();
            }
        });
        complete.addListener(new SlideAnimationListener(this));
        complete.start();
    }

    private ValueAnimator animateSlide(long duration, float... positions) {
        // Cancelling also runs the old animator's onAnimationEnd listeners, so cutting a
        // completion or reset animation short still fires them.
        if (slideAnimator != null && slideAnimator.isRunning()) slideAnimator.cancel();
        // Each value is a keyframe spread evenly over the duration; the animator is returned
        // unstarted so callers can add listeners first.
        slideAnimator = ValueAnimator.ofFloat(positions);
        slideAnimator.setDuration(duration);
        slideAnimator.addUpdateListener(animation -> {
            slidePosition = (float) animation.getAnimatedValue();
            invalidate();
        });
        return slideAnimator;
    }

    private float maxPosition() {
        // The thumb is as wide as the view is tall, so it travels width minus height; a view
        // taller than it is wide gives 0 and cannot complete.
        return Math.max(0, getWidth() - getHeight());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the whole gesture to the parent.
        if (!isEnabled() || locked || isCompleted) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb drags it.
                dragging = Math.abs(event.getX() - (getHeight() / 2f + slidePosition)) <= getHeight() / 2f;
                // With height 60 and slidePosition 100, the thumb centre is at x 130, so a touch
                // from x 100 to x 160 starts a drag.
                if (dragging) {
                    if (slideAnimator != null && slideAnimator.isRunning()) slideAnimator.cancel();
                    lastX = event.getX();
                    // Stops parents, such as a scrolling sheet, from taking over the horizontal
                    // drag.
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Consumed even when the touch misses the thumb, so the matching ACTION_UP still
                // arrives and can be reported as a tap outside.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Moves by the finger's delta and clamps to the track: from 230 on a 240 px
                    // track, a 20 px move stops at 240.
                    slidePosition = Math.max(0, Math.min(maxPosition(), slidePosition + event.getX() - lastX));
                    lastX = event.getX();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // The maxPosition() > 0 check keeps a track with no room from completing,
                    // since 0 >= 0 would otherwise pass.
                    if (maxPosition() > 0 && slidePosition >= maxPosition() * COMPLETE_THRESHOLD) {
                        completeSlider();
                    } else {
                        animateSlide(300, slidePosition, 0f).start();
                        if (onSlideUserFailedListener != null) onSlideUserFailedListener.onSlideFailed(this, false);
                    }
                } else {
                    // Counts as a click for accessibility and click listeners before the failure
                    // is reported.
                    performClick();
                    if (onSlideUserFailedListener != null) onSlideUserFailedListener.onSlideFailed(this, true);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A cancelled drag springs back without reporting a failure.
                    animateSlide(300, slidePosition, 0f).start();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        shimmer = null;
        // Keeps the thumb inside a shrunken track, and at the end while completed.
        if (!isCompleted) slidePosition = Math.min(slidePosition, maxPosition());
        else slidePosition = maxPosition();
        // The sweep covers the new width, so it is started again.
        if (shimmerAnimator != null) shimmerAnimator.cancel();
        // Removing any queued start first keeps at most one pending; a zero-width view posts none.
        removeCallbacks(shimmerStart);
        if (w > 0) post(shimmerStart);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the sweep only for a view that is already laid out; otherwise onSizeChanged posts
        // it once the view has a size.
        if (shimmerAnimator == null && getWidth() > 0) {
            removeCallbacks(shimmerStart);
            post(shimmerStart);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(shimmerStart);
        if (shimmerAnimator != null) shimmerAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == tickDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float w = getWidth();
        final float h = getHeight();
        if (w <= 0 || h <= 0) return;
        final float max = maxPosition();
        // Share of the travel done, from 0 to 1: 120 of 240 px gives 0.5.
        final float progress = max > 0 ? slidePosition / max : 0f;

        // A corner radius of half the height makes the track a pill.
        canvas.drawRoundRect(0, 0, w, h, h / 2f, h / 2f, trackPaint);

        // Label, centred right of the thumb's start, fading out as the thumb moves over it.
        if (!TextUtils.isEmpty(text)) {
            if (shimmer == null) {
                // The highlight band is a third of the width and centred on x 0, so at width 300
                // it runs from -50 to 50. gradientX slides it across the label, and CLAMP leaves
                // the plain text colour outside the band.
                final float band = w / 3f;
                final int highlight = ColorUtils.blendARGB(textColor, Color.WHITE, 0.6f);
                shimmer = new LinearGradient(-band / 2f, 0, band / 2f, 0,
                        new int[]{textColor, highlight, textColor}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            }
            shimmerMatrix.setTranslate(gradientX, 0);
            shimmer.setLocalMatrix(shimmerMatrix);
            textPaint.setShader(shimmer);
            // Alpha set after the shader still fades it: progress 0.5 gives alpha 127, and
            // progress 1 gives 0.
            textPaint.setAlpha((int) (255 * (1f - progress)));
            // The label may use the width right of the resting thumb, less a margin on each side:
            // at 300 by 60 with a 4 px margin that is 232 px.
            final CharSequence label = TextUtils.ellipsize(text, textPaint, w - h - 2 * margin, TextUtils.TruncateAt.END);
            // Centres the label between the resting thumb's edge at h and the end at w, whose
            // midpoint is 180 for a 300 by 60 view.
            final float textX = (h + w) / 2f - textPaint.measureText(label, 0, label.length()) / 2f;
            // ascent is negative, so subtracting the average of descent and ascent puts the text's
            // vertical middle on h / 2.
            final float textY = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(label, 0, label.length(), textX, textY, textPaint);
        }

        final float cx = h / 2f + slidePosition;
        final float cy = h / 2f;
        final float radius = h / 2f - margin;
        canvas.drawCircle(cx, cy, radius, thumbPaint);
        canvas.drawCircle(cx, cy, radius, thumbBorderPaint);

        if (isCompleted) {
            tickDrawable.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
            tickDrawable.draw(canvas);
        } else {
            // The arrow scales with the thumb: a shaft 2s long, plus two head strokes that meet at
            // its tip.
            final float s = radius * 0.42f;
            arrowPath.reset();
            arrowPath.moveTo(cx - s, cy);
            arrowPath.lineTo(cx + s, cy);
            arrowPath.moveTo(cx + s * 0.3f, cy - s * 0.7f);
            arrowPath.lineTo(cx + s, cy);
            arrowPath.lineTo(cx + s * 0.3f, cy + s * 0.7f);
            canvas.drawPath(arrowPath, iconPaint);
        }
    }

    /**
     * The tick shown in the thumb once the slide completes: start() draws the check mark stroke by
     * stroke, stop() clears it.
     */
    static final class TickDrawable extends AnimatedVectorDrawable {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path tick = new Path();
        private final Path segment = new Path();
        private final PathMeasure measure = new PathMeasure();
        private ValueAnimator animator;
        private float progress;

        TickDrawable() {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            if (progress <= 0) return;
            final Rect b = getBounds();
            // Stroke width scales with the bounds: 8% of a 52 px square is about 4 px.
            paint.setStrokeWidth(b.width() * 0.08f);
            tick.reset();
            // Three corners as fractions of the bounds, a short stroke down to the right and then
            // a long one up to the right, so the tick scales with the thumb.
            tick.moveTo(b.left + b.width() * 0.28f, b.top + b.height() * 0.52f);
            tick.lineTo(b.left + b.width() * 0.44f, b.top + b.height() * 0.68f);
            tick.lineTo(b.left + b.width() * 0.73f, b.top + b.height() * 0.36f);
            measure.setPath(tick, false);
            segment.reset();
            // getSegment copies the first progress share of the path's length, so the tick grows
            // from its start point; at 0.5, half the total stroke length is drawn.
            measure.getSegment(0, measure.getLength() * progress, segment, true);
            canvas.drawPath(segment, paint);
        }

        @Override
        public void start() {
            // Calls stop() first, so a restart always begins from an empty tick.
            stop();
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(300);
            animator.addUpdateListener(animation -> {
                progress = (float) animation.getAnimatedValue();
                invalidateSelf();
            });
            animator.start();
        }

        @Override
        public void stop() {
            if (animator != null) animator.cancel();
            animator = null;
            progress = 0;
            invalidateSelf();
        }

        @Override
        public boolean isRunning() {
            return animator != null && animator.isRunning();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
