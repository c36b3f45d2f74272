/*
 * Checks how the record button turns touches into listener calls: pressing starts a recording,
 * sliding reports an offset and releasing sends. A slide far enough left cancels, and the rest of
 * that gesture reports nothing. The button is laid out in a parent so its rest position is known
 * before any touch.
 */
package rf.poputi.Views.Support.Report;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The record button: press starts, a slide reports its offset and cancels far enough out (once), a release sends. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordButtonTest {

    @Test
    public void pressSlideAndReleaseCallTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        VoiceRecordButton button = new VoiceRecordButton(activity, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        params.leftMargin = 200;
        parent.addView(button, params);
        activity.setContentView(parent);
        parent.measure(400, 400);
        parent.layout(0, 0, 400, 400);
        // Laid out with a left margin of 200, so restX is 200.
        assertEquals(200, button.restX);

        List<String> calls = new ArrayList<>();
        button.setOnVoiceRecordListener(new VoiceRecordButton.VoiceRecordListener() {
            @Override public void onSlide(float offset) { calls.add("slide " + offset); }
            @Override public void onRecordStarted() { calls.add("started"); }
            @Override public void onRecordSent(long duration) { calls.add("sent"); }
            @Override public void onRecordCancelled(long duration) { calls.add("cancelled"); }
        });

        // a short slide, then the release sends
        touch(button, MotionEvent.ACTION_DOWN, 250);
        touch(button, MotionEvent.ACTION_MOVE, 150);
        touch(button, MotionEvent.ACTION_UP, 150);
        assertEquals(List.of("started", "slide 0.5", "sent"), calls);

        // a slide past 70% of the way cancels at once
        calls.clear();
        // Puts the button back at x 200 so the second gesture starts from the same place as the
        // first.
        button.setX(200);
        touch(button, MotionEvent.ACTION_DOWN, 250);
        touch(button, MotionEvent.ACTION_MOVE, 80);
        // A move to 80 gives 0.85, which is 170 over 200 and past the 70% mark, so the cancel
        // comes on that move, before any release.
        assertEquals(List.of("started", "slide 0.85", "cancelled"), calls);
        // the rest of the cancelled gesture reports nothing: the finger slides on, then lifts
        touch(button, MotionEvent.ACTION_MOVE, 60);
        touch(button, MotionEvent.ACTION_UP, 60);
        assertEquals(List.of("started", "slide 0.85", "cancelled"), calls);
    }

    private static void touch(VoiceRecordButton button, int action, float rawX) {
        long t = SystemClock.uptimeMillis();
        // The same point is used for the raw and the view coordinates, with y fixed at 50 inside
        // the button's 100 pixels.
        button.onTouchEvent(MotionEvent.obtain(t, t, action, rawX, 50, 0));
    }
}
