/*
 * Observes the parking details response and fills the parking screen from it. On success it sets
 * up the photo pager or hides it, sets the title and name, and starts an address lookup that
 * AddressCopyListener handles. It also wires the navigation button. It then splits the transports
 * by the selected filters into a summary list and a tappable list, whose clicks go through
 * TransportOptions. The bottom sheet is hidden whenever no transport passes the filters. On
 * failure, the response errors appear in a short toast.
 */
package app.parking;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.AppCache;
import app.ui.DividerItemDecoration;
import app.parking.map.filter.FilterItem;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import app.util.UtilsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import rf.poputi.App;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Transport;
import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;
import rf.poputi.Views.Parking.ParkingActivity;

public final class ParkingLoadCallback implements Observer {
  public final ParkingActivity target;
  public final DotsIndicator dotsIndicator;
  public final CenteredToolbar toolbar;
  public final TextView addressView;
  public final TextView nameView;
  public final RecyclerView transportSummaryView;
  public final BottomSheetBehavior sheets;
  /**
   * filters must hold FilterItem entries whose value is an Integer type id; any other value fails
   * the cast in the filter loop.
   */
  public final ArrayList filters;
  public final RecyclerView transportListView;
  /**
   * readOnly is handed to TransportOptions, where it stops taps on transports from sending a
   * request.
   */
  public final boolean readOnly;

  @Override
  public final void onChanged(Object t) {
    SimpleResponse<Parking> response = (SimpleResponse) t;

    Objects.requireNonNull(this.target);
    if (response.isSuccess()) {
      String[] photos = response.getData().getPhotos();
      // A null or empty photo array hides both the pager and its dots, so the image adapter is
      // never built with zero pages.
      if (photos == null ||
              (response.getData().getPhotos() != null && response.getData().getPhotos().length == 0)) {
        this.target.viewPager.setVisibility(View.GONE);
        this.dotsIndicator.setVisibility(View.GONE);
      } else {
        String[] photoUrls = response.getData().getPhotos();
        this.target.viewPager.setAdapter(new ParkingImagePagerAdapter(target, photoUrls));
        this.dotsIndicator.setViewPager(this.target.viewPager);
        this.dotsIndicator.setDotsClickable(false);
      }
      // The parking number is appended straight after park_label, and no separator is added here.
      this.toolbar.setTitle(this.target.getResources().getString(R.string.park_label) + response.getData().getNumber());
      // The lookup result arrives later through AddressCopyListener, which then sets the address
      // text and the copy handlers.
      UtilsKt.lookupAddress(response.getData().getLatitude(), response.getData().getLongitude(), new AddressCopyListener(this.target, this.addressView, response));
      this.nameView.setText(response.getData().getName());
      this.target.findViewById(R.id.openNavBtn).setOnClickListener(new OpenNavClickListener(this.target, response));
      ArrayList<LabeledCount> trData = new ArrayList<>();
      // With no transport, the summary shows a single empty_parking row and the sheet is hidden.
      // setHideable(true) comes first because a non-hideable sheet cannot take STATE_HIDDEN.
      if (response.getData().getTransport().length == 0) {
        String string = this.target.getResources().getString(R.string.empty_parking);
        trData.add(new LabeledCount(string, R.drawable.ic_zero));
        this.transportSummaryView.setAdapter(new TransportAdapter(trData, this.target));
        this.sheets.setHideable(true);
        this.sheets.setState(BottomSheetBehavior.STATE_HIDDEN);
      } else {
        ArrayList<Transport> validTr = new ArrayList<>();
        // typeCount maps a transport type id to the number of shown transports of that type.
        HashMap<Integer, Integer> typeCount = new HashMap<>();
        int hiding = 0;
        // A transport is shown only if its type is selected in the filters; the rest are counted as hidden
        for (Transport transport : response.getData().getTransport()) {
          List<FilterItem> it = this.filters;
          boolean formatted = false;
          for (FilterItem item : it) {
            // A type with no filter item at all is hidden as well, and the search stops at the
            // first matching selected item.
            if (((Integer) item.value).intValue() == transport.getModel().getType_id() && item.selected) {
              formatted = true;
              break;
            }
          }
          if (formatted) {
            Integer count = typeCount.get(transport.getModel().getType_id());
            typeCount.put(transport.getModel().getType_id(), (count != null ? count : 0) + 1);
            validTr.add(transport);
          } else {
            hiding++;
          }
        }

        // Each shown type gives one row made of its count and the type's conjugated word. For
        // example, transports of types 1, 1 and 2 with only type 1 selected give a row starting
        // with 2 for type 1, plus a hidden row starting with 1. HashMap order leaves the type rows
        // in no fixed order.
        for (Integer typeId : typeCount.keySet()) {
          int intValue = typeId;
          // AppCache must hold every type id that passes the filters, because the lookup result is
          // used directly.
          String label = typeCount.get(intValue) + " " + AppCache.getTransportTypes().get(intValue).getConjugation(typeCount.get(intValue));
          int item_icon = AppCache.getTransportTypes().get(intValue).getItem_icon();
          trData.add(new LabeledCount(label, item_icon));
        }
        if (hiding != 0) {
          String text = hiding + " " + this.target.getResources().getString(R.string.hiding_using_filter);
          trData.add(new LabeledCount(text, R.drawable.ic_filter));
        }
        this.transportSummaryView.setAdapter(new TransportAdapter(trData, this.target));
        App app = App.instance;
        Drawable divider = ContextCompat.getDrawable(app, R.drawable.divider);
        this.transportListView.addItemDecoration(new DividerItemDecoration(divider));
        TransportListAdapter adapter = new TransportListAdapter(validTr, this.target);
        // The listener carries the activity and the readOnly flag that TransportClickListener
        // reads on each tap.
        adapter.listener = new TransportOptions(this.target, readOnly);
        this.transportListView.setAdapter(adapter);
        // This covers the case where every transport falls to the filters: the summary still lists
        // the hidden count, but the sheet is hidden.
        if (validTr.size() == 0) {
          this.sheets.setHideable(true);
          this.sheets.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
      }
    } else {
      UtilsKt.showShortToast(response.getErrors());
    }
  }

  public ParkingLoadCallback(ParkingActivity parkingActivity, DotsIndicator dotsIndicator, CenteredToolbar centeredToolbar, TextView addressView, TextView nameView, RecyclerView transportSummaryView, BottomSheetBehavior sheets, ArrayList filters, RecyclerView transportListView, boolean readOnly) {
    this.target = parkingActivity;
    this.dotsIndicator = dotsIndicator;
    this.toolbar = centeredToolbar;
    this.addressView = addressView;
    this.nameView = nameView;
    this.transportSummaryView = transportSummaryView;
    this.sheets = sheets;
    this.filters = filters;
    this.transportListView = transportListView;
    this.readOnly = readOnly;
  }
}
