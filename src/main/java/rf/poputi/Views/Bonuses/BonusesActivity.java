/*
 * Lists the user's bonus promo codes and offers buttons to redeem a new code or open the free
 * rides screen. PromocodeViewModel holds both the promocodes LiveData and the loading flag.
 * onCreate creates the list data and starts a load only when the ViewModel has none. It then hands
 * list updates to PromoHistoryCallback and loading changes to BonusProgressCallback, each built
 * around this activity. Redeeming opens RedeemBonusActivity for a result, and an OK result
 * triggers a fresh loadPromocodes.
 */
package rf.poputi.Views.Bonuses;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;

import rf.poputi.App;
import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;
import rf.poputi.Views.Bonuses.RedeemBonus.RedeemBonusActivity;
import rf.poputi.Views.Gift.GiftActivity;

import app.bonuses.BonusProgressCallback;
import app.bonuses.BonusesAdapter;
import app.bonuses.PromoHistoryCallback;
import app.viewmodel.PromocodeViewModel;

public class BonusesActivity extends AppCompatActivity
{
    /**
     * Request code that ties the redeem screen's reply back to onActivityResult. Any value works
     * as long as no other request from this activity reuses it.
     */
    private static final int REDEEM_BONUS_REQUEST = 137;

    /**
     * Created with an empty list in onCreate; nothing in this class adds rows to it.
     */
    public BonusesAdapter adapter;

    /**
     * Scoped to this activity by ViewModelProvider, so it outlives configuration changes and keeps
     * its promocodes between recreations.
     */
    public PromocodeViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonuses);

        CenteredToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.bonuses);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must follow setDisplayHomeAsUpEnabled(true), which installs the up arrow. Before that,
        // the toolbar has no navigation icon to tint.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        viewModel = new ViewModelProvider(this).get(PromocodeViewModel.class);

        // Setting adapter for recyclerview
        RecyclerView rv = findViewById(R.id.rv);

        int resId = R.drawable.divider;
        DividerItemDecoration itemDecor = new DividerItemDecoration(App.instance, DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(App.instance, resId);

        itemDecor.setDrawable(divider);
        rv.addItemDecoration(itemDecor);

        adapter = new BonusesAdapter(new ArrayList<>(), this);
        rv.setAdapter(adapter);

        // Initiate history data change listener, loading the history on first use
        if (viewModel.promocodes == null)
        {
            // Reached only while the ViewModel has no LiveData yet, so a rotation reuses the list
            // already loaded instead of fetching it again.
            viewModel.promocodes = new MutableLiveData<>();
            viewModel.loadPromocodes();
        }
        viewModel.promocodes.observe(this, new PromoHistoryCallback(this));

        // Start activity to add a new bonus
        findViewById(R.id.addBonusBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                startActivityForResult(new Intent(BonusesActivity.this, RedeemBonusActivity.class), REDEEM_BONUS_REQUEST);
            }
        });

        findViewById(R.id.freeRidesBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(BonusesActivity.this, GiftActivity.class));
            }
        });

        viewModel.loading.observe(this, new BonusProgressCallback(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Back or up on the redeem screen gives RESULT_CANCELED, so the list reloads only when
        // that screen reports RESULT_OK for this request code.
        if (resultCode == RESULT_OK && requestCode == REDEEM_BONUS_REQUEST)
        {
            // Load promo codes
            viewModel.loadPromocodes();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow arrives as android.R.id.home. Finishing returns to whichever screen
            // opened this one.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
