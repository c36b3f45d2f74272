/*
 * A press-and-slide button for recording voice. A press enlarges the button, tints it and reports
 * the start. Dragging then moves it along with the finger and reports how far it has moved from
 * restX as a slide fraction. Once that fraction reaches 0.7 the gesture is cancelled. If no slide
 * has cancelled it, lifting the finger or an ACTION_CANCEL ends it as a send. resetState animates
 * the button back to restX and reports the press duration, measured from pressStartTime. The
 * listener is optional, and every callback is skipped while it is null.
 */
package rf.poputi.Views.Support.Report;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageButton;

import androidx.core.view.ViewCompat;

import rf.poputi.R;

public class VoiceRecordButton extends AppCompatImageButton {
  /**
   * Distance from the finger's raw x to the view's x at press time, so the grab point stays under
   * the finger while moving.
   */
  public float touchOffsetX;
  /**
   * Resting x position, taken in onSizeChanged. Slide offsets are measured against it, and
   * resetState animates the button back to it.
   */
  public int restX;
  public long pressStartTime;
  /** Set once a slide cancels, so the rest of that gesture reports nothing more. */
  public boolean cancelled;

  public VoiceRecordListener listener;

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_MOVE) {
      if (cancelled) return true;
      //Walk at the same direction as a finger
      setX(event.getRawX() + touchOffsetX);
      float position = getX();
      // Fraction of the rest position covered so far. With restX 800 and the button dragged to x
      // 240, offset is 1 - 0.3 = 0.7, which cancels. Dragging right of rest gives a negative
      // offset.
      float offset = 1f - (position / restX);
      if (listener != null) {
        listener.onSlide(offset);
      }

      //Cancel recording if button position changed too much
      if (offset >= 0.7f) {
        // The gesture is over, so the parent may intercept touches again.
        getParent().requestDisallowInterceptTouchEvent(false);
        cancelled = true;
        resetState(true);
        // Fires the click listeners and the accessibility click event once, on cancel.
        performClick();
      }

      return true;
    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // For example, a view at x 600 pressed at raw x 650 gives -50, so later moves place the view
      // 50 px left of the finger.
      this.touchOffsetX = getX() - event.getRawX();
      // Stops a scrolling parent from taking the drag away while recording.
      getParent().requestDisallowInterceptTouchEvent(true);
      animate().scaleY(1.5f).scaleX(1.5f).setDuration(150).start();
      setBackground(getContext().getDrawable(R.drawable.round_background));
      ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(Color.parseColor("#FFFFFF")));
      performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
      if (listener != null) {
        listener.onRecordStarted();
      }
      // Uptime start, used by resetState to compute the duration in milliseconds.
      pressStartTime = SystemClock.uptimeMillis();
      // Cleared on every new press so the new gesture can slide and send again.
      cancelled = false;
      return true;
    } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
      // Both release and ACTION_CANCEL reset the button as a send, not a cancel, unless a slide
      // has already cancelled this gesture.
      getParent().requestDisallowInterceptTouchEvent(false);
      if (!cancelled) resetState(false);
      return true;
    }
    return super.onTouchEvent(event);
  }

  public VoiceRecordButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The parameter shadows the field of the same name and chooses between onRecordSent and
   * onRecordCancelled. Both receive the uptime elapsed since the press.
   */
  public final void resetState(boolean cancelled) {
    animate().scaleY(1f).scaleX(1f).setDuration(150).start();
    setBackground(null);
    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
    animate().x(restX)
      .setDuration(150)
      .setInterpolator(new AccelerateInterpolator())
      .start();
    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

    if (listener != null && !cancelled) {
      listener.onRecordSent(SystemClock.uptimeMillis() - pressStartTime);
    } else if (listener != null) {
      listener.onRecordCancelled(SystemClock.uptimeMillis() - pressStartTime);
    }
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    restX = (int) getX();
    if (getParent() != null && getParent() instanceof View) {
      // The expression reduces to (int) getX(), so restX is the view's x at the time its size
      // changes.
      restX = ((View) getParent()).getMeasuredWidth() - (((View)getParent()).getMeasuredWidth() - ((int) getX()));
      ((View) getParent()).getMeasuredHeight();
    }
  }

  /**
   * Callbacks come in press order: onRecordStarted, any number of onSlide calls, then exactly one
   * of onRecordSent or onRecordCancelled.
   */
  public interface VoiceRecordListener {
    void onSlide(float offset);
    void onRecordStarted();
    void onRecordSent(long duration);
    void onRecordCancelled(long duration);
  }

  public void setOnVoiceRecordListener(VoiceRecordListener listener) {
    this.listener = listener;
  }
}
