/*
 * Receives the stories response that the request callback publishes. On success it casts the
 * response data to a Story array and installs a fresh StoryListAdapter on the horizontal list. On
 * failure it shows the errors in a short toast.
 */
package help.info;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import app.stories.detail.StoryListAdapter;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Story;
import app.util.UtilsKt;

public final class StoriesCallback implements Observer {
    public final InfoFragment fragment;
    public final RecyclerView storiesList;

    public StoriesCallback(InfoFragment fragment, RecyclerView storiesList) {
        this.fragment = fragment;
        this.storiesList = storiesList;
    }

    @Override
    public final void onChanged(Object obj) {
        SimpleResponse response = (SimpleResponse) obj;
        if (response.isSuccess()) {
            // Arrays.asList returns a fixed-size view, so its items are copied into a new
            // ArrayList before reaching the adapter.
            storiesList.setAdapter(new StoryListAdapter(new ArrayList<Story>(
                    Arrays.asList((Story[]) response.getData())),fragment.getContext()));
        }
        else {
            UtilsKt.showShortToast(response.getErrors());
        }
    }
}
