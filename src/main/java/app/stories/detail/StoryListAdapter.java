/*
 * RecyclerView adapter for the story strip, where each item shows a story's thumbnail and a round
 * logo avatar and opens the detail screen when tapped. Binding sets a StoryClickListener with the
 * item's position and loads the thumbnail with Glide. It also sends the logo bitmap through
 * CircleBitmapTarget, which draws it into the holder's avatar.
 */
package app.stories.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import rf.poputi.Data.Models.Story;
import rf.poputi.R;

public class StoryListAdapter extends RecyclerView.Adapter<StoryListAdapter.StoryViewHolder> {

    public Context context;
    public ArrayList<Story> stories;

    public StoryListAdapter(ArrayList<Story> stories, Context context) {
        this.stories = stories;
        this.context = context;
    }

    /**
     * Static holder exposing the two image views that Glide and CircleBitmapTarget write into.
     */
    public static class StoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView avatar;

        public StoryViewHolder(View itemView, StoryClickListener onClickListener) {
            super(itemView);
            image = itemView.findViewById(R.id.storyImage);
            avatar = itemView.findViewById(R.id.storyAvatar);
        }

    }

    @Override
    public StoryListAdapter.StoryViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly.
        return new StoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), null);
    }

    @Override
    public int getItemViewType(int position) {
        // Every item uses one layout, and its id doubles as the view type.
        return R.layout.item_story;
    }

    @Override
    public void onBindViewHolder(StoryViewHolder holder, final int position) {
        // A new listener on each bind captures the current position and replaces any listener a
        // recycled holder had.
        holder.itemView.setOnClickListener(new StoryClickListener(this, position));
        // centerInside scales the thumbnail to fit the view without cropping.
        Glide.with(context).load(stories.get(position).getThumbnail()).centerInside().into(holder.image);
        // Cache signature keyed by the app's version, which Glide's load(Integer) applies itself.
        // The loaded bitmap goes to CircleBitmapTarget, which crops it into the avatar circle.
        Glide.with(context).asBitmap().load(R.drawable.ic_logo_chat).centerCrop().into(new CircleBitmapTarget(this, holder));
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

}
