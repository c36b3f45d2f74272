/*
 * Drives the story viewer under Robolectric against a fresh server with a signed-in user. The
 * stories come from the real API client's media call and are handed to the activity as a
 * parcelable list with a start index of 0. The Choreographer is paused, so progress animations
 * only advance as AppRun.later moves the clock. A long press in the pager's centre must keep the
 * first story and hide its progress bar well past the story's 4500 ms. Releasing it must bring the
 * bar back and let the pager move on, and a downward drag must then close the screen without
 * changing the page.
 */
package rf.poputi.Views.Info.Stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import app.api.ApiClient;
import rf.poputi.AppRun;
import rf.poputi.Data.Models.Story;

/** The story viewer: a long press holds the story, a swipe down closes the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryDetailsActivityTest {

    @Before
    public void setUp() {
        // The server is reset before sign-in so that the token later read with tokenFor belongs to
        // this run's server.
        AppRun.freshServer();
        AppRun.signIn(AppRun.PHONE);
        // animation frames come as the clock moves on, so the stories' bars run in time
        ShadowChoreographer.setPaused(true);
        // With a 16 ms frame delay, each 100 ms step of AppRun.later gives the paused
        // Choreographer several frames to run.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void longPressHoldsTheStoryAndSwipeDownCloses() throws Exception {
        // the stories as the strip got them from GET /api/media, handed on as StoryClickListener does
        ArrayList<Story> stories = new ArrayList<>(Arrays.asList(ApiClient.INSTANCE.api
                .getMedia("Bearer " + AppRun.server().tokenFor(AppRun.PHONE)).execute().body().getData()));
        StoryDetailsActivity story = AppRun.start(StoryDetailsActivity.class, new Intent(AppRun.app(), StoryDetailsActivity.class)
                .putParcelableArrayListExtra("stories", stories).putExtra("current", 0));
        // the picture is on screen: it gives the story its time
        AppRun.await(() -> { AppRun.later(100); return Long.valueOf(4500L).equals(stories.get(0).getDuration()); });

        View pager = story.viewPager;
        // The centre of the pager keeps the press away from the top edge, where the swipe later
        // starts at y = 20.
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        // Every event of one gesture shares this down time, while touch stamps each event with the
        // current uptime.
        long t = SystemClock.uptimeMillis();
        touch(pager, t, MotionEvent.ACTION_DOWN, x, y);
        // 50 steps of 200 ms hold the press for 10 s, more than twice the 4500 ms story time, so
        // without the hold the pager would have left item 0.
        for (int i = 0; i < 50; i++) AppRun.later(200);
        assertEquals(0, story.viewPager.getCurrentItem());
        assertEquals(0f, story.progressView.getAlpha(), 0.01f);
        touch(pager, t, MotionEvent.ACTION_UP, x, y);
        // Alpha back at exactly 1 shows that the release restored the progress bars.
        AppRun.await(() -> { AppRun.later(100); return story.progressView.getAlpha() == 1f; });
        assertFalse(story.isFinishing());
        // Left alone, the first story's time runs out and the pager moves to item 1.
        AppRun.await(() -> { AppRun.later(200); return story.viewPager.getCurrentItem() == 1; });

        t = SystemClock.uptimeMillis();
        // The drag goes from 20 px below the top to 40% and then 70% of the pager's height, and
        // the UP at 70% ends it as a downward swipe.
        touch(pager, t, MotionEvent.ACTION_DOWN, x, 20);
        touch(pager, t, MotionEvent.ACTION_MOVE, x, pager.getHeight() * 0.4f);
        touch(pager, t, MotionEvent.ACTION_MOVE, x, pager.getHeight() * 0.7f);
        touch(pager, t, MotionEvent.ACTION_UP, x, pager.getHeight() * 0.7f);
        AppRun.await(() -> { AppRun.later(50); return story.isFinishing(); });
        // The page stays at 1, so the swipe finished the activity instead of paging.
        assertEquals(1, story.viewPager.getCurrentItem());
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // Each event is built with metaState 0 and sent straight to the view rather than through
        // the window.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }
}
