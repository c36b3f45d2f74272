package app.stories.detail;

import k.e.a.m.m.r_2;
import k.e.a.q.i.i_2;

import rf.poputi.Views.Info.Stories.StoryDetailsActivity;

/**
 * Records how long the image story at the bound position is shown, once its image is ready. The
 * position is fixed when the listener is created.
 */
public class StoryImageListener implements k.e.a.q.d {

    public final StoryDetailAdapter adapter;
    public final int position;

    public StoryImageListener(StoryDetailAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean a(r_2 e, Object model,
                     i_2 target, boolean isFirstResource) {
        // A failed load records no duration, so the story keeps its previous one.
        return false;
    }

    @Override
    public boolean b(Object resource, Object model,
                     i_2 target, k.e.a.m.a dataSource, boolean isFirstResource) {
        // Image stories are shown for a fixed 4.5 seconds
        long duration = 4500L;
        adapter.stories.get(position).setDuration(duration);
        // The callback must also implement StoryDetailsActivity.Callback, or this cast throws.
        if (adapter.callback != null) {
            ((StoryDetailsActivity.Callback) adapter.callback).onDurationSet(duration, position);
        }
        return false;
    }
}
