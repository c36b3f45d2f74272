package rf.poputi.Views.Info.Stories;

public class ResumeProgressTask implements Runnable {
    public final StoryTouchListener touchListener;

    public ResumeProgressTask(StoryTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        // Stories that have no duration yet are left alone here, and their bar starts from
        // onDurationSet.
        if(touchListener.stories.get(touchListener.detailsActivity.viewPager.getCurrentItem()).getDuration() != null)
            touchListener.detailsActivity.progressView.resume();
    }
}
