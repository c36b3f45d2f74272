/*
 * Shows one parking location. onCreate reads the parking id, an active-filter list and a from-rent
 * flag from the launching intent and wires a bottom sheet. It then hands every view that depends
 * on the loaded data to ParkingLoadCallback, which observes the ParkingDetailViewModel result.
 * When a launched activity returns with RESULT_OK, onActivityReenter postpones the return
 * transition, and PreDrawListener then PostDrawRunnable resume it once the image pager is drawn,
 * moving the pager to the returned page. Those two classes reach back through the public viewPager
 * field, so onCreate must assign it before any reenter.
 */
package rf.poputi.Views.Parking;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.transition.Transition;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.SharedElementCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;

import app.media.ViewTransitionCallback;
import app.parking.LoadingCallback;
import app.parking.ParkingLoadCallback;
import app.viewmodel.ParkingDetailViewModel;
import app.util.UtilsKt;

import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;

public class ParkingActivity extends AppCompatActivity
{
   public ViewPager viewPager;
   public ParkingDetailViewModel viewModel;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_parking);
      CenteredToolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
      
      // A missing extra yields id 0, which is still loaded and put in the title, e.g. the label
      // followed by 0.
      long parkingId = getIntent().getLongExtra("parking_transport", 0);
      toolbar.setTitle(getResources().getString(R.string.park_label) + parkingId);
   
      RecyclerView rv = findViewById(R.id.rv);
      RecyclerView transportRv = findViewById(R.id.transportRv);
      DotsIndicator dotsIndicator = findViewById(R.id.dots_indicator);
   
      viewPager = findViewById(R.id.imagePager);
      TextView streetParkText = findViewById(R.id.streetParkText);
      TextView descriptionParkText = findViewById(R.id.descriptionParkText);

      // May be null when the extra is absent; it is passed on as is to ParkingLoadCallback.
      ArrayList activeFilters = getIntent().getParcelableArrayListExtra("filter_current");
      boolean fromRent = getIntent().getBooleanExtra("is_from_rent", false);

      // When opened from a rental flow, the transport list stays visible but is dimmed to 40%
      // opacity.
      if (fromRent) {
         transportRv.setAlpha(0.4f);
      }
      
      BottomSheetBehavior bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottomCard));
      bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
      {
         // Square corners when fully expanded, 20dp rounded corners in every other state.
         @Override
         public void onStateChanged(@NonNull View bottomSheet, int newState)
         {
            ((CardView) findViewById(R.id.bottomCard)).setRadius(newState == BottomSheetBehavior.STATE_EXPANDED
               ? 0
               : (float) UtilsKt.dpToPx(20));
         }
         
         @Override
         public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Turns the arrow with the sheet: offset 0 gives 0°, 0.5 gives 90° and a fully
            // expanded sheet (1) gives 180°.
            findViewById(R.id.cardArrow).setRotation(slideOffset * 180f);
         }
      });

      // Both LiveData observers are bound to this activity's lifecycle, so updates stop once it is
      // destroyed.
      viewModel = new ViewModelProvider(this).get(ParkingDetailViewModel.class);
      viewModel.loading.observe(this, new LoadingCallback(this));
      
      viewModel.loadParking(parkingId).observe(this, new ParkingLoadCallback(this, dotsIndicator, toolbar, streetParkText, descriptionParkText, rv, bottomSheet, activeFilters, transportRv, fromRent));
   } /// End of onCreate
   
   /**
    * Runs when a launched activity finishes back into this one; any result other than RESULT_OK
    * keeps the default return transition.
    */
   @Override
   public void onActivityReenter(int resultCode, final Intent data) {
      super.onActivityReenter(resultCode, data);
      if (resultCode != RESULT_OK) {
         return;
      }
      final int position = data.getIntExtra("extra_pos", 0);
      // This callback serves only this one return and is cleared in onTransitionEnd, so later
      // exits go back to the default shared-element mapping.
      final ViewTransitionCallback sharedCallback = new ViewTransitionCallback();
      setExitSharedElementCallback(sharedCallback);
      getWindow().getSharedElementExitTransition().addListener(new Transition.TransitionListener() {
         @Override public void onTransitionStart(Transition transition) { }
         @Override public void onTransitionEnd(Transition transition) {
            // The listener removes itself; otherwise each reenter would stack another listener on
            // the same window transition.
            getWindow().getSharedElementExitTransition().removeListener(this);
            setExitSharedElementCallback((SharedElementCallback) null);
         }
         @Override public void onTransitionCancel(Transition transition) { }
         @Override public void onTransitionPause(Transition transition) { }
         @Override public void onTransitionResume(Transition transition) { }
      });
      // Holds the return transition until PostDrawRunnable has pointed the shared element at the
      // pager, which happens after the pager's next pre-draw.
      supportPostponeEnterTransition();
      viewPager.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this, position, sharedCallback));
   } /// End of onActivityReenter
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {
         case android.R.id.home:
            finish();
            return true;
         default:
            return super.onOptionsItemSelected(item);
      }
   }
}
