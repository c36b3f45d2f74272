/*
 * Opens StoryDetailsActivity for a tapped story, passing the adapter's full story list and the
 * tapped position so the detail screen can start at that story.
 */
package app.stories.detail;

import android.content.Intent;
import android.view.View;

import rf.poputi.Views.Info.Stories.StoryDetailsActivity;

import app.ui.DebouncedClickListener;

public class StoryClickListener extends DebouncedClickListener {

    public final StoryListAdapter adapter;
    /**
     * The position is captured at bind time and sent as the "current" index into the passed list.
     */
    public final int position;

    public StoryClickListener(StoryListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onSafeClick(View button) {
        adapter.context.startActivity(new Intent(adapter.context, StoryDetailsActivity.class)
                .putParcelableArrayListExtra("stories", adapter.stories)
                .putExtra("current", position));
    }

}
