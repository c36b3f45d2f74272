/*
 * Shows a settings screen as a RecyclerView list built once in onCreate. Four rows pair a string
 * resource with a listener and a boolean read at creation time, from UtilsKt helpers or from the
 * settings preferences. A fifth row, for language, carries the locale string and no listener.
 * SettingsAdapter receives the list and the activity, and SettingsLoadingListener observes the
 * loading LiveData of a ProfileViewModel for this activity's lifecycle. The toolbar's up arrow
 * finishes the screen.
 */
package rf.poputi.Views.Settings;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.settings.ui.HintsToggleListener;
import app.settings.ui.NightVisionListener;
import app.settings.ui.ReportMailToggleListener;
import app.settings.ui.SavePhotosListener;
import app.settings.ui.SettingsLoadingListener;
import app.settings.ui.SettingsAdapter;
import app.ui.DividerItemDecoration;
import app.viewmodel.ProfileViewModel;
import app.util.UtilsKt;

import rf.poputi.App;
import rf.poputi.Data.Models.SettingsItem;
import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;

public class SettingsActivity extends AppCompatActivity {
    public static final int FLAG_NONE = 0;

    public RecyclerView recyclerView;
    public ProfileViewModel viewModel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        CenteredToolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must follow setDisplayHomeAsUpEnabled(true), which gives the toolbar its navigation
        // icon; before that, getNavigationIcon() returns null and this line would throw.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        recyclerView = findViewById(R.id.rv);
        // Scoped to this activity, so the same ProfileViewModel survives configuration changes and
        // its loading observer is tied to this lifecycle.
        viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);

        viewModel.loading.observe(this, new SettingsLoadingListener(this));

        ArrayList<SettingsItem> items = new ArrayList<>();
        items.add(new SettingsItem(getResources().getString(R.string.item_night_theme), null, true, new NightVisionListener(this), UtilsKt.isNightVisionEnabled()));
        items.add(new SettingsItem(getResources().getString(R.string.item_show_hints), null, true, HintsToggleListener.INSTANCE, UtilsKt.shouldShowHints()));
        items.add(new SettingsItem(getResources().getString(R.string.item_save_photos_device), null, true, SavePhotosListener.INSTANCE, UtilsKt.shouldSavePhotos()));
        // Unlike the rows above, this value is read straight from the settings preferences under
        // SEND_RECEIPT, with false passed as the fallback when the key has no value.
        items.add(new SettingsItem(getResources().getString(R.string.item_send_receipt), null, true, new ReportMailToggleListener(this), UtilsKt.getSettingsPrefs().getBoolean("SEND_RECEIPT", false)));
        items.add(new SettingsItem(getResources().getString(R.string.language), getResources().getString(R.string.locale), false, null, false));

        Drawable dividerDrawable = ContextCompat.getDrawable(App.instance, R.drawable.divider);
        DividerItemDecoration decoration = new DividerItemDecoration(dividerDrawable);
        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(new SettingsAdapter(items, this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home and only closes this activity;
            // other items go to the default handling.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
