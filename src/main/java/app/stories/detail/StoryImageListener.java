/*
 * Glide listener for image stories. It gives each loaded image a fixed display duration, records
 * that duration on the story at the bound position and notifies the adapter's callback. Both
 * methods return false, so Glide still sets the image on its target.
 */
package app.stories.detail;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import rf.poputi.Views.Info.Stories.StoryDetailsActivity;

public class StoryImageListener implements RequestListener {

    public final StoryDetailAdapter adapter;
    public final int position;

    public StoryImageListener(StoryDetailAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model,
                     Target target, boolean isFirstResource) {
        // A failed load sets no duration and never calls the callback.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model,
                     Target target, DataSource dataSource, boolean isFirstResource) {
        // Image stories are shown for a fixed 4.5 seconds
        long duration = 4500L;
        // Stored on the model so the story keeps the value as well as having it reported.
        adapter.stories.get(position).setDuration(duration);
        // The callback is told the duration and the position it belongs to.
        if (adapter.callback != null) {
            adapter.callback.onDurationSet(duration, position);
        }
        return false;
    }
}
