/*
 * Shows the stories passed in the intent as a full-screen pager, in portrait except on Android
 * 8.0, with a segmented progress bar kept in step with the selected page. A story's bar duration
 * comes from the story itself or, when that is null, from the adapter's onDurationSet callback.
 * Taps on the left or right half step back or forward, and a long press pauses the bar and video
 * and fades the bar out. A bar running out moves the pager on, or finishes the activity after the
 * last story. pageOffset is written by the page callback and read by StoryTouchListener.
 */
package rf.poputi.Views.Info.Stories;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Objects;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import rf.poputi.Data.Models.Story;
import rf.poputi.R;

import app.stories.detail.StoryDetailAdapter;

public class StoryDetailsActivity extends AppCompatActivity implements StoriesProgressView.StoriesListener {
    public StoriesProgressView progressView;
    public ViewPager2 viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // portrait is not forced on Android 8.0
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_story_details);
        // Both values come from the launching intent; a missing index falls back to the first
        // story.
        List<Story> stories = getIntent().getParcelableArrayListExtra("stories");
        int current = getIntent().getIntExtra("current", 0);



        viewPager = findViewById(R.id.storyDetailsPager);
        StoryDetailAdapter adapter = new StoryDetailAdapter(this, stories);
        adapter.callback = new StoryDetailAdapter.Callback() {
            @Override
            public void onDurationSet(long duration, int index) {
                // A duration reported for a page that is no longer current is dropped.
                // progressView is assigned further down, and the posted block reads the field only
                // when it runs.
                if (index == viewPager.getCurrentItem())
                progressView.post(() -> {
                    progressView.setStoryDuration(duration);
                    progressView.startStories(index);
                });
            }
        };

        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) { return false; }
            @Override
            public void onShowPress(MotionEvent e) {}

            // Starts at 0, so the first tap always has a large delta.
            long lastTapTime;
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                long currentTime = SystemClock.uptimeMillis();
                long delta = currentTime - lastTapTime;
                lastTapTime = currentTime;
                // A tap within 150 ms of the previous one is ignored, but lastTapTime still moves
                // on. Taps at 1000, 1100 and 1200 ms give deltas of 100 and 100, so both later
                // taps are ignored.
                if (delta <= 150) return false;


                // A tap exactly on the midpoint matches neither branch and does nothing. Every
                // path returns false.
                if (e.getX() < viewPager.getWidth() * 0.5) {
                    if(viewPager.getCurrentItem() - 1 < 0) return false;
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, false);
                }
                else if (e.getX() > viewPager.getWidth() * 0.5) {
                    // At the last story a right tap does nothing; running off the end is left to
                    // onComplete. The adapter is set further down, before any tap can arrive.
                    if(viewPager.getCurrentItem() + 1 >= Objects.requireNonNull(viewPager.getAdapter()).getItemCount()) return false;
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
                } else {
                    return false;
                }
                return false;
            }
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
            @Override
            public void onLongPress(MotionEvent e) {
                // The pause and the video pause are posted, while the fade starts at once. Each
                // release or cancel in StoryTouchListener undoes both.
                progressView.post(() -> {
                    progressView.pause();
                    setVideoPlayback(StoryDetailsActivity.this, viewPager.getChildAt(0), false);
                });
                progressView.animate().alpha(0).setDuration(300).start();
            }
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }
        });
        // The listener goes on the pager's first child, which setVideoPlayback treats as its
        // RecyclerView.
        if (viewPager.getChildAt(0) != null) viewPager.getChildAt(0).setOnTouchListener(new StoryTouchListener(this,gestureDetector, stories));
        viewPager.setAdapter(adapter);


        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // The offset is 0 only while a page rests fully in place, and StoryTouchListener
                // allows vertical drags only then.
                pageOffset = positionOffset;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Stories without a known duration call the same two methods at once and then pause()
                // on the next loop. Their real duration arrives later through onDurationSet.
                if(stories.get(position).getDuration() != null) {
                    progressView.setStoryDuration(stories.get(position).getDuration());
                    // The duration is set before the posted reset, so startStories uses the new
                    // value.
                    progressView.post(() -> {
                        progressView.destroy();
                        progressView.startStories(position);
                    });
                }else {
                    progressView.destroy();
                    progressView.startStories(position);

                    progressView.post(() ->{
                        progressView.pause();
                    });
                }

            }
        });


        // The bar is set up after the page callback is registered but before the starting page is
        // selected below, so that selection finds it ready.
        progressView = findViewById(R.id.stories);
        progressView.setStoriesCount(stories.size());
        // 4500 ms is the default for each bar; stories with their own duration override it when
        // selected.
        progressView.setStoryDuration(4500L);
        progressView.setStoriesListener(this);

        viewPager.setCurrentItem(current, false);


        // This is posted so it runs after the current setup pass. Stories without a duration wait
        // for onDurationSet instead.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if(stories.get(current).getDuration() != null) {
                    progressView.startStories(current);
                }
            }
        });
    }


    /** The bar of a story ran out: the pager follows it to the next story. */
    @Override
    public void onNext() {
        // The pager's onPageSelected then restarts the bar at the new index.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
    }

    /** The last story's bar ran out. */
    @Override
    public void onComplete() {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, which resumes only if the current story already has a duration.
        progressView.pause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // A story whose duration has not loaded yet stays paused until onDurationSet starts it.
        if (((StoryDetailAdapter) viewPager.getAdapter()).stories.get(viewPager.getCurrentItem()).getDuration() != null)
            progressView.resume();
    }

    /**
     * Finds the holder at the current adapter position in the pager's RecyclerView and its
     * storyVideo view. true starts playback; false pauses only a video that is playing and can
     * pause. Any exception, such as a missing holder or video view, is printed and ignored.
     */
    public static void setVideoPlayback(StoryDetailsActivity activity, View recycler, boolean playbackState) {
        try {
            VideoView videoView = ((RecyclerView) recycler).findViewHolderForAdapterPosition(activity.viewPager.getCurrentItem()).itemView.findViewById(R.id.storyVideo);
            if (playbackState) {
                videoView.start();
            } else if (videoView.isPlaying() && videoView.canPause() && !playbackState) {
                videoView.pause();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The current page's scroll fraction, 0 when no swipe is in progress.
     */
    public float pageOffset = 0f;
}
