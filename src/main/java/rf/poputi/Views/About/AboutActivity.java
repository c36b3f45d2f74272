/*
 * Builds the About screen: a toolbar whose up arrow closes the activity, two lists of SimpleItem
 * rows each shown through its own SimpleItemAdapter, and two buttons that open outside pages. The
 * first list shows the version, e-mail and website rows, and the last two of these get consumers
 * that act on their value. The second list shows the policy, working and franchise rows, which
 * have no value text. The rate button tries the store app's market scheme first and falls back to
 * the web store page.
 */
package rf.poputi.Views.About;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import rf.poputi.Data.Models.SimpleItem;
import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;

import app.ui.DebouncedClickListener;
import app.core.views.about.EmailConsumer;
import app.about.HttpsLinkConsumer;
import app.about.SimpleItemAdapter;
import app.about.DocsUrlConsumer;
import app.about.WorkingUrlConsumer;

public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        CenteredToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitle(R.string.about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The navigation icon exists only once setDisplayHomeAsUpEnabled(true) has run, so this
        // tint has to come after that call. Otherwise getNavigationIcon has nothing to return.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        RecyclerView simpleItemsList = findViewById(R.id.rv);

        ArrayList<SimpleItem> simpleItemList = new ArrayList<>();

        // The version row has a fixed value text and no consumer, while the e-mail and website
        // rows pass EmailConsumer and HttpsLinkConsumer built on this activity.
        simpleItemList.add(new SimpleItem(getResources().getString(R.string.current_version), "Season 2 [2.42.0-rls]", null, R.layout.item_simple));
        simpleItemList.add(new SimpleItem(getResources().getString(R.string.email), getResources().getString(R.string.email_value), new EmailConsumer(this), R.layout.item_simple));
        simpleItemList.add(new SimpleItem(getResources().getString(R.string.website), getResources().getString(R.string.web_value), new HttpsLinkConsumer(this), R.layout.item_simple));

        simpleItemsList.setAdapter(new SimpleItemAdapter(simpleItemList, this));

        RecyclerView addictionsList = findViewById(R.id.rvAddiction);
        ArrayList<SimpleItem> addictionsItemList = new ArrayList<>();

        // These rows use the item_simple_addiction layout and have a null value. The franchise row
        // also has no consumer.
        addictionsItemList.add(new SimpleItem(getResources().getString(R.string.policy_info), null, new DocsUrlConsumer(this), R.layout.item_simple_addiction));
        addictionsItemList.add(new SimpleItem(getResources().getString(R.string.working), null, new WorkingUrlConsumer(this), R.layout.item_simple_addiction));
        addictionsItemList.add(new SimpleItem(getResources().getString(R.string.franchise), null, null, R.layout.item_simple_addiction));

        addictionsList.setAdapter(new SimpleItemAdapter(addictionsItemList, this));

        findViewById(R.id.rateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on a market: URI throws ActivityNotFoundException when no installed
                // app handles that scheme. The catch then opens the same package's store page over
                // https.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        findViewById(R.id.vkBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/example_community")));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in onCreate, so pressing it finishes the screen. Any
        // other item is left to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
