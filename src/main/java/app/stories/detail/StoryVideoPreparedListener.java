/*
 * Runs when a story video is ready. It takes the video's length in milliseconds from the
 * VideoView, stores it on the story, reports it through the adapter's callback if one is set, and
 * then starts playback.
 */
package app.stories.detail;

import android.media.MediaPlayer;

import rf.poputi.Views.Info.Stories.StoryDetailsActivity;

public class StoryVideoPreparedListener implements MediaPlayer.OnPreparedListener {

    public final StoryDetailAdapter adapter;
    public final StoryDetailAdapter.VideoViewHolder holder;
    public final int position;

    public StoryVideoPreparedListener(StoryDetailAdapter adapter, StoryDetailAdapter.VideoViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        long duration = holder.video.getDuration();
        adapter.stories.get(position).setDuration(duration);
        if (adapter.callback != null) {
            adapter.callback.onDurationSet(duration, position);
        }
        // Playback starts after reporting, so the callback receives the duration before the video
        // runs.
        holder.video.start();
    }
}
