/*
 * Shows the support chat tabs in a ViewPager under a toolbar whose up arrow finishes the screen.
 * It also records itself in the application's currentActivity field. onStart and onResume set that
 * field unconditionally, while onPause and onDestroy clear it only when it still points here, so
 * it names this screen from start until pause.
 */
package rf.poputi.Views.Support;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.chat.ui.ChatTabsAdapter;
import app.util.UtilsKt;

import rf.poputi.App;
import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;

public class SupportActivity extends AppCompatActivity {

    public ViewPager viewPager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);





        setContentView(R.layout.activity_support);
        CenteredToolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.support);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBackground));

        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must follow setDisplayHomeAsUpEnabled(true), which supplies the navigation icon tinted
        // here.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        viewPager = findViewById(R.id.supportViewPager);
        TabLayout tabLayout = findViewById(R.id.supportTabLayout);
        FragmentManager fragmentManager = getSupportFragmentManager();
        getIntent().getStringExtra("serial_num");


        ChatTabsAdapter chatTabsAdapter = new ChatTabsAdapter(fragmentManager, this);

        viewPager.setAdapter(chatTabsAdapter);
        // Keeps up to two pages on each side of the current one alive instead of recreating them.
        viewPager.setOffscreenPageLimit(2);
        // Creates the first page by hand: instantiateItem must sit between startUpdate and
        // finishUpdate, the PagerAdapter order for a batch of page changes.
        chatTabsAdapter.startUpdate(viewPager);
        chatTabsAdapter.instantiateItem(viewPager, 0);
        chatTabsAdapter.finishUpdate(viewPager);


        // Adds an 8 dp gap between pages while swiping.
        viewPager.setPageMargin(UtilsKt.dpToPx(8.0F));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App app = (App)getApplicationContext();
        // Clears app.currentActivity only if it still points to this activity, so another
        // instance that registered later keeps its reference.
        if (equals(app.currentActivity))
            app.currentActivity = null;

    }

    @Override
    public void onPause() {
        super.onPause();
        App app = (App)getApplicationContext();
        // After a pause the field stays null through onStop; only onStart or onResume set it
        // again.
        if (equals(app.currentActivity))
            app.currentActivity = null;

    }

    @Override
    public void onResume() {
        super.onResume();
        App app = (App)getApplicationContext();
        // Overwrites any other activity registered there.
        app.currentActivity = this;
    }

    @Override
    public void onStart() {
        super.onStart();
        App app = (App)getApplicationContext();
        app.currentActivity = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
