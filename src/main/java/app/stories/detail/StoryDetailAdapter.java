/*
 * RecyclerView adapter for the story detail screen, showing each story as either an image or a
 * video in the same item_story_detail layout. Binding picks the branch from the story's type:
 * "video" in any case plays the URL in the VideoView, and anything else loads it with Glide into
 * the ImageView. Either way the duration arrives asynchronously through StoryImageListener or
 * StoryVideoPreparedListener. Each stores it on the Story and reports it with the bound position
 * through the optional callback.
 */
package app.stories.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import rf.poputi.Data.Models.Story;
import rf.poputi.R;

public class StoryDetailAdapter extends RecyclerView.Adapter {

    /**
     * The listeners report each story's duration through onDurationSet, with the position it was
     * bound to.
     */
    public interface Callback {
        void onDurationSet(long duration, int position);

    }

    public Context context;
    /**
     * Optional: when null, durations are still stored on the stories but nobody is notified.
     */
    public Callback callback;
    public List<Story> stories;

    /**
     * One holder type serves both kinds of story by toggling the visibility of its two views.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public VideoView video;

        public VideoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.storyImage);
            video = itemView.findViewById(R.id.storyVideo);
        }

    }

    public StoryDetailAdapter(Context context, List<Story> stories) {
        this.stories = stories;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story_detail, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        // The type is compared lowercased, so "Video" or "VIDEO" also take the video branch; a
        // null type throws.
        if (!stories.get(position).getType().toLowerCase().equals("video")) {
            RequestBuilder request = Glide.with(context).load(stories.get(position).getUrl());
            // Shows a thumbnail at 10% of the target size while the full image loads.
            request.thumbnail(0.1F);
            request.listener(new StoryImageListener(this, position));
            request.into(holder.image);
            // Visibility is set in both branches because a recycled holder may have shown the
            // other kind of story.
            holder.video.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.video.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.video.requestFocus();
            // Places the video surface on top of the window so other views do not hide it.
            holder.video.setZOrderOnTop(true);
            holder.video.setVideoPath(stories.get(position).getUrl());
            // The duration is known only once the player is prepared, so reporting it and starting
            // playback happen in the listener.
            holder.video.setOnPreparedListener(new StoryVideoPreparedListener(this, holder, position));
        }
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

}
