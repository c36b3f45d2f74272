/*
 * Touch handler on the story pager's inner view that passes every event to the gesture detector
 * and to the pager, and adds drag-to-dismiss on top. A press records how far the view's top lies
 * from the finger. A move then drags the parent layout down with the finger, minus a 300 px
 * margin, and locks the pager's swiping. A release or cancel restores input, the bar and the
 * video. A release far enough down animates the view away and finishes the activity through
 * FinishOnAnimationEnd; otherwise the layout springs back to 0.
 */
package rf.poputi.Views.Info.Stories;

import android.animation.ObjectAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import rf.poputi.Data.Models.Story;
import rf.poputi.R;

import app.stories.detail.FinishOnAnimationEnd;

public class StoryTouchListener implements View.OnTouchListener {
    public final StoryDetailsActivity detailsActivity;
    public final GestureDetector gestureDetector;
    public final List<? extends Story> stories;

    public StoryTouchListener(StoryDetailsActivity detailsActivity, GestureDetector gestureDetector, List<? extends Story> stories) {
        this.detailsActivity = detailsActivity;
        this.gestureDetector = gestureDetector;
        this.stories = stories;
    }

    /**
     * Set on each press as the view's y minus the finger's raw y. With the view at 0 and a press
     * at raw y 400 this is -400.
     */
    public float startOffsetY;
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The detector sees every event first, so taps and long presses are found whatever the
        // drag does.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                // A drag moves the layout only once the finger is at least 300 px below where it
                // went down. With offset -400, a finger at raw 900 gives 200, so the layout sits
                // at y 200.
                if(event.getRawY() + startOffsetY - 300 >= 0 && detailsActivity.pageOffset == 0) {
                    detailsActivity.findViewById(R.id.parentLayout).animate().y(event.getRawY() + startOffsetY - 300).setDuration(0).start();
                    // Keeps the pager from swiping while the layout is dragged; it is enabled
                    // again on release or cancel.
                    detailsActivity.viewPager.setUserInputEnabled(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // This undoes the long-press pause and fade on every release or cancel, whether or
                // not a long press happened.
                detailsActivity.viewPager.setUserInputEnabled(true);
                detailsActivity.progressView.post(new ResumeProgressTask(this));
                detailsActivity.setVideoPlayback(detailsActivity, detailsActivity.viewPager.getChildAt(0), true);
                detailsActivity.progressView.animate().alpha(1).setDuration(300).start();
                // A release past height/3.5 dismisses; a cancel never does. On a 2000 px view that
                // means beyond about 571 px. The 300 px drag margin is not subtracted here.
                if(event.getAction() == MotionEvent.ACTION_UP && event.getRawY() + startOffsetY > v.getHeight()/3.5 && detailsActivity.pageOffset == 0) {
                    float currentY = event.getRawY() + startOffsetY;
                    // Target is 0 inside ±height/4, height above it and -height below it. This
                    // branch needs currentY above height/3.5, which exceeds height/4, so with
                    // height 2000 and currentY 700 the view slides to 2000 in 100 ms.
                    ObjectAnimator animation = ObjectAnimator.ofFloat(v, "translationY", 0f, currentY >= -v.getHeight()/4 ? (currentY <= v.getHeight()/4 ? 0f : v.getHeight()) : -v.getHeight()).setDuration(100);
                    // The activity finishes only when this slide ends.
                    animation.addListener(new FinishOnAnimationEnd(detailsActivity));
                    animation.start();
                }
                else {
                    // Any other release, and every cancel, slides the layout back to the top over
                    // 300 ms.
                    detailsActivity.findViewById(R.id.parentLayout).animate().y(0).setDuration(300).start();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                event.getY();
                v.getX();
                event.getRawX();
                startOffsetY = v.getY() - event.getRawY();
                break;
        }
        // The pager's own result decides whether this view keeps receiving the rest of the
        // gesture.
        return detailsActivity.viewPager.onTouchEvent(event);
    }
}
