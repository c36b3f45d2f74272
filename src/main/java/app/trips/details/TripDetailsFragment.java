/*
 * Shows one finished trip from the history: a map of its track, times, distance, tariff, price,
 * card, and a list of charges and discounts in a bottom sheet over the map. onCreate reads the
 * Trip from the fragment arguments, and onCreateView fills the views from it, so the arguments
 * must be set before the fragment is added. Addresses for the first and last track points arrive
 * through callbacks, and each one resizes the sheet's peek height once its text has been laid out.
 * The map view is created in onCreateView and then receives the fragment's lifecycle calls. Once
 * the map has loaded it stores a snapshot, which the share button draws into an offscreen copy of
 * the card; that copy is saved as a PNG in the cache and shared through a content URI.
 */
package app.trips.details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.MapView;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.MapStyleOptions;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.Polyline;
import com.google.android.libraries.maps.model.PolylineOptions;
import com.google.android.libraries.maps.model.RoundCap;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rf.poputi.App;
import rf.poputi.Data.Models.Details;
import rf.poputi.Data.Models.Discounts;
import rf.poputi.Data.Models.HistoryDetailsItem;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;
import rf.poputi.Views.WebView.WebViewActivity;

import app.tariff.sheet.TariffSheetDialog;
import app.ui.DebouncedClickListener;
import app.viewmodel.HistoryViewModel;

import static app.util.UtilsKt.*;

/**
 * Trip details screen. State is spread across the views and fields set in onCreateView, so the
 * listeners and lifecycle methods below rely on onCreateView having run first.
 */
public class TripDetailsFragment extends Fragment {

    /**
     * Set in onCreate from the "trip" argument. onCreateView and every listener read it without a
     * null check, so it must be present.
     */
    public Trip trip;
    public MapView mapView;
    /**
     * Stays null until the map has finished loading and the snapshot callback fires. A share
     * before that leaves the shared card's map image at its layout default.
     */
    public Bitmap mapSnapshot;
    /**
     * Read from the "pos" argument in onCreate; onCreateView does not read it.
     */
    public int position;

    /**
     * Shared by the slide callback, the arrow button and updatePeekHeight, which all act on the
     * same sheet.
     */
    public BottomSheetBehavior bottomSheet;
    /**
     * Kept as fields so that the address callbacks, updatePeekHeight and the share card can all
     * read the same views after onCreateView returns.
     */
    public TextView fromText;
    public TextView toText;
    /**
     * Assigned only at the end of onCreateView. The share listener reads it, and it cannot run
     * until the view has been returned.
     */
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        // Not attached here; the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.fragment_trip_details, container, false);
        CenteredToolbar toolbar = (CenteredToolbar) root.findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.trip_detail_label) + trip.getNumber());
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        toolbar.getNavigationIcon()
                .setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the fade first, then waits 150 ms before removing the fragment, so that
                // the fade can play before the view disappears.
                fadeOutView(root);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A second tap within the delay finds the fragment already removed.
                        if (!isAdded()) return;
                        FragmentManager fm = getParentFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.remove(TripDetailsFragment.this);
                        // The user may have left the app within the delay, after its state was
                        // saved.
                        ft.commitAllowingStateLoss();
                    }
                }, 150);
            }
        });

        // Scoped to the activity rather than to this fragment, so other fragments of the same
        // activity get the same HistoryViewModel instance.
        HistoryViewModel viewModel = new ViewModelProvider(getActivity()).get(HistoryViewModel.class);
        fromText = (TextView) root.findViewById(R.id.tripFromText);
        toText = (TextView) root.findViewById(R.id.tripToText);
        TextView tripTimeText = (TextView) root.findViewById(R.id.tripTimeText);
        TextView tripStartText = (TextView) root.findViewById(R.id.tripStartText);
        TextView tripEndText = (TextView) root.findViewById(R.id.tripEndText);
        TextView tarifNameText = (TextView) root.findViewById(R.id.tarifNameText);
        TextView tripPriceText = (TextView) root.findViewById(R.id.tripPriceText);
        TextView transportModelText = (TextView) root.findViewById(R.id.transportModelText);
        TextView transportNumberText = (TextView) root.findViewById(R.id.transportNumberText);
        TextView cardText = (TextView) root.findViewById(R.id.cardText);
        TextView tripTypeText = (TextView) root.findViewById(R.id.tripTypeText);
        TextView tripDistValue = (TextView) root.findViewById(R.id.tripsDistanceValue);
        TextView tripCo2Value = (TextView) root.findViewById(R.id.tripsCo2Value);
        ImageView cardImageView = root.findViewById(R.id.cardImage);

        // full_time holds seconds. It is cast to long before multiplying so the millisecond value
        // cannot overflow an int. Each unit then subtracts the larger units already taken. For
        // example, 3725 s gives 3,725,000 ms, then 1 hour, 62 − 60 = 2 minutes, and 3725 − 120 −
        // 3600 = 5 seconds.
        long millis = (long) trip.getFull_time() * 1000;
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes) - TimeUnit.HOURS.toSeconds(hours);

        // %01d leaves hours unpadded, so the example above prints "1:02:05", and a value of 10
        // hours or more simply prints more digits.
        tripTimeText.setText(String.format("%01d:%02d:%02d", hours, minutes, seconds));

        tripStartText.setText(formatDateOptionalSeconds(trip.getStart_time(), true));
        tripEndText.setText(formatDateOptionalSeconds(trip.getEnd_time(), true));

        tripTypeText.setText(trip.isBusiness() ? getResources().getString(R.string.business) : getResources().getString(R.string.walking));

        tripDistValue.setText(formatDecimal(trip.getDistance()) + " " + getResources().getString(R.string.km));
        tripCo2Value.setText("- " + formatDecimal(trip.getCo2()) + " кг");

        // BottomSheetBehavior.from throws an IllegalArgumentException unless bottomCard is a
        // direct child of a CoordinatorLayout that carries a BottomSheetBehavior.
        bottomSheet = BottomSheetBehavior.from(root.findViewById(R.id.bottomCard));

        // Looks up the address of the first track point, so the track must hold at least one
        // point. A measured height read straight after setText is still the old one, so the peek
        // height is recomputed on the next global layout instead.
        lookupAddress(trip.getTrack()[0].getLat(), trip.getTrack()[0].getLng(), new App.Callback() {
            @Override
            public void onResult(String text, String locality) {
                fromText.setText(text);
                fromText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on the first call, so the peek height is recomputed once per
                        // address result and not on every later layout.
                        fromText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updatePeekHeight();
                    }
                });
            }
        });

        // Looks up the last track point. A track with one point resolves the same coordinates for
        // both addresses.
        lookupAddress(trip.getTrack()[trip.getTrack().length-1].getLat(), trip.getTrack()[trip.getTrack().length-1].getLng(), new App.Callback() {
            @Override
            public void onResult(String text, String locality) {
                toText.setText(text);
                toText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        fromText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updatePeekHeight();
                    }
                });
            }
        });


        // With no tariff the label is cleared, and the text color below falls back to the accent
        // color.
        tarifNameText.setText(trip.getTariff() == null ? null : getResources().getString(R.string.tariff) + " \"" + trip.getTariff().getName() + "\"");

        // Falls back to the accent color when the tariff, its color, or its trimmed color is
        // missing or blank. Otherwise Color.parseColor reads a form such as "#FF8800" and throws
        // an IllegalArgumentException on text it cannot parse.
        int tariffColor = trip.getTariff() == null || trip.getTariff().getColor() == null || trip.getTariff().getColor().trim().equals("") ?
                getResources().getColor(R.color.colorAccent) : Color.parseColor(trip.getTariff().getColor());

        tarifNameText.setTextColor(tariffColor);
        ((ImageButton) root.findViewById(R.id.tarifInfoBtn))
                .setColorFilter(tariffColor, PorterDuff.Mode.SRC_ATOP);

        root.findViewById(R.id.tarifInfoBtn).
                setOnClickListener(
                    new DebouncedClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            TariffSheetDialog tsd = new TariffSheetDialog(trip.getTariff());
                            // Shown through the child fragment manager, so the dialog belongs to
                            // this fragment rather than to the activity.
                            tsd.show(getChildFragmentManager(), getTag());
                        }
                    }
                );

        tripPriceText.setText(formatDecimal(trip.getPrice()) + getResources().getString(R.string.currency));
        transportModelText.setText(trip.getTransport().getModel().getName());
        transportNumberText.setText("№ " + trip.getTransport().getSerial_num());

        // With no card, the card text and image keep whatever the layout sets.
        if (trip.getCard() != null) {
            cardText.setText(trip.getCard().getLast_four());
            Drawable drawable = null;

            // Lowercased so that "VISA" and "Visa" both match. Any other type leaves the drawable
            // null, which clears the image.
            switch (trip.getCard().getType().toLowerCase()) {
                case "visa":
                    drawable = getResources().getDrawable(R.drawable.ic_visa);
                    break;
                case "mastercard":
                    drawable = getResources().getDrawable(R.drawable.ic_master);
                    break;
                case "mir":
                    drawable = getResources().getDrawable(R.drawable.ic_mir);
                    break;
            }
            cardImageView.setImageDrawable(drawable);
        }

        // slideOffset runs from 0 when collapsed to 1 when expanded. The arrow turns from 0 to 180
        // degrees, and the content's top margin grows while the bottom margin shrinks so that the
        // two always add up to 58 dp; at 0.5 each margin is about 29 dp.
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                root.findViewById(R.id.cardArrow).setRotation(slideOffset * 180);
                CardView contentContainer = root.findViewById(R.id.contentContainer);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
                params.topMargin = (int)(slideOffset * dpToPx(58));
                params.bottomMargin = dpToPx(58) - params.topMargin;
                contentContainer.setLayoutParams(params);
            }

            // The callback class requires this method; state changes need no handling here.
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }
        });

        // Converts every track point to a LatLng for the polyline and markers, and adds each one
        // to the bounds the camera fits. LatLngBounds.Builder.build throws an
        // IllegalStateException when no point was included.
        final LatLng[] lngs = new LatLng[trip.getTrack().length];
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < trip.getTrack().length; i++) {
            lngs[i] = new LatLng(trip.getTrack()[i].getLat(), trip.getTrack()[i].getLng());
            builder.include(lngs[i]);
        }
        final LatLngBounds bounds = builder.build();

        mapView = (MapView) root.findViewById(R.id.mapView);

        // On recreation, the map's own state comes back from the bundle that onSaveInstanceState
        // stores under this key.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }

        // MapView needs onCreate forwarded before getMapAsync and the other lifecycle calls.
        mapView.onCreate(mapViewBundle);

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                // The style is picked from the night-mode setting at the moment the map becomes
                // ready.
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                        getContext(), isNightVisionEnabled() ?
                                R.raw.dark_mode : R.raw.light_mode));

                // Joins the points in track order, so the line follows the recorded route.
                Polyline polyline = googleMap.addPolyline(new PolylineOptions().add(lngs));
                polyline.setEndCap(new RoundCap());
                polyline.setWidth(10);
                polyline.setColor(Color.parseColor("#000000"));
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // Uses a quarter of the screen width as padding on every side of the bounds; on a
                // 1080 px wide screen that is 270 px.
                int width = (int) (displayMetrics.widthPixels * 0.25);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width));
                // Anchored at its center and drawn flat, so the icon sits exactly on the first
                // point and turns with the map.
                googleMap.addMarker(new MarkerOptions()
                        .position(lngs[0])
                        .title(getResources().getString(R.string.start_of_trip))
                        .icon(drawableToMarkerIcon(getContext(), R.drawable.ic_from_big))
                        .anchor(0.5f, 0.5f)
                        .flat(true));

                // Same marker style as the start, placed on the last track point.
                googleMap.addMarker(new MarkerOptions()
                        .position(lngs[lngs.length - 1])
                        .title(getResources().getString(R.string.end_of_trip))
                        .icon(drawableToMarkerIcon(getContext(), R.drawable.ic_to_big))
                        .anchor(0.5f, 0.5f)
                        .flat(true));

                // Releases a postponed enter transition, if one exists, only once the map is
                // ready, so the screen does not animate in before the map can draw.
                TripDetailsFragment.this.startPostponedEnterTransition();
                // onMapLoaded fires after the tiles and overlays have rendered, so the snapshot
                // includes the polyline and both markers. The resulting bitmap is kept only for
                // the share card.
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                            @Override
                            public void onSnapshotReady(Bitmap bitmap) {
                                mapSnapshot = bitmap;
                            }
                        });
                    }
                });
                // Limits later zooming in to level 16.
                googleMap.setMaxZoomPreference(16);
            }
        });

        // The first argument of each HistoryDetailsItem selects how HistoryDetailsAdapter shows
        // it. Here 0 carries only a title, 1 and 2 carry a title, a quantity and an amount, and 3
        // carries no text.
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.rv);
        ArrayList<HistoryDetailsItem> data = new ArrayList<>();
        if (trip.getDetails() != null) {
            data.add(new HistoryDetailsItem(0, getResources().getString(R.string.details_trip), null, null));
            Details details = trip.getDetails();
            // Each charge row shows its title, its quantity with a unit, and its price with the
            // currency.
            if (details.getBooking() != null) data.add(new HistoryDetailsItem(1, getResources().getString(R.string.book_history), formatDecimal(details.getBooking().getMinutes()) + " " + getResources().getString(R.string.minutes_details), formatDecimal(details.getBooking().getPrice()) + getResources().getString(R.string.currency)));
            // The unlock row is added only for a nonzero price, and its quantity is always 1.
            if (details.getUnlock_price() != 0) data.add(new HistoryDetailsItem(1, getResources().getString(R.string.unlock_big), 1 + " " + getResources().getString(R.string.amount_full), formatDecimal(details.getUnlock_price()) + getResources().getString(R.string.currency)));
            if (details.getWaiting() != null) data.add(new HistoryDetailsItem(1, getResources().getString(R.string.waiting_history), formatDecimal(details.getWaiting().getMinutes()) + " " + getResources().getString(R.string.minutes_details), formatDecimal(details.getWaiting().getPrice()) + getResources().getString(R.string.currency)));
            // The rent row needs both a renting entry and a nonzero price; a present entry with
            // price 0 is skipped.
            if (details.getRenting() != null && details.getRenting().getPrice() != 0) data.add(new HistoryDetailsItem(1, getResources().getString(R.string.rent_history), formatDecimal(details.getRenting().getMinutes()) + " " + getResources().getString(R.string.minutes_details), formatDecimal(details.getRenting().getPrice()) + getResources().getString(R.string.currency)));
        }

        if (trip.getDiscounts() != null) {
            Discounts discounts = trip.getDiscounts();
            // The separator and the heading are added only when at least one discount applies. The
            // closing separator, however, is added whenever discounts exist, so an empty discounts
            // object produces a list ending in a single type-3 item.
            if (discounts.isFree_unlock() || discounts.getBonuses() != 0 || discounts.getDiscount() != null) {
                data.add(new HistoryDetailsItem(3, null, null, null));
                data.add(new HistoryDetailsItem(0, getResources().getString(R.string.discounts), null, null));
            }
            // The free-unlock credit equals the unlock price from the trip details; a trip without
            // details shows the row with no amount.
            if (discounts.isFree_unlock())
                data.add(new HistoryDetailsItem(2, getResources().getString(R.string.bonus_unlock), 1 + " " + getResources().getString(R.string.amount_full), trip.getDetails() == null ? null : "- " + formatDecimal(trip.getDetails().getUnlock_price()) + getResources().getString(R.string.currency)));
            if (discounts.getBonuses() != 0) {
                // Passes the base word, three endings and the count, so the returned word agrees
                // with the number of bonuses.
                String ps = pluralizeRu(
                        getResources().getString(R.string.bonus_main),
                        getResources().getString(R.string.bonus_one_ending),
                        getResources().getString(R.string.bonus_two_more_ending),
                        getResources().getString(R.string.bonus_else_ending),
                        discounts.getBonuses());

                // The same bonus count appears both as the row title and as the amount subtracted
                // in currency.
                data.add(new HistoryDetailsItem(2, formatDecimal(discounts.getBonuses()) + " " + ps, null, "- " + formatDecimal(discounts.getBonuses()) + getResources().getString(R.string.currency)));
            }
            if (discounts.getDiscount() != null) {
                data.add(new HistoryDetailsItem(2, getResources().getString(R.string.discount) + " " + formatDecimal(discounts.getDiscount().getPercent()) + "%", null, "- " +formatDecimal(discounts.getDiscount().getAmount()) + getResources().getString(R.string.currency)));
            }
            data.add(new HistoryDetailsItem(3, null, null, null));
        }


        // Both lists, on screen and in the share card, are built from the same trip fields in the
        // same order.
        rv.setAdapter(new HistoryDetailsAdapter(data, getContext()));

        // A favorite trip starts with the red star; any other trip keeps the layout's icon.
        ImageButton favButton = root.findViewById(R.id.tripFavoriteBtn);
        if (trip.isFavorite()) {
            favButton.setImageResource(R.drawable.ic_history_star_red);
        }

        favButton.findViewById(R.id.tripFavoriteBtn).
                setOnClickListener(
                        new FavoriteClickListener(this) {
                            @Override
                            public void onSafeClick(View v) {
                                // Requests the opposite of the current favorite flag. The result
                                // is observed with the view's lifecycle owner, so the observer
                                // stops when this view is destroyed. FavoriteCallback then updates
                                // favButton.
                                viewModel.setFavorite(trip.getTrip_id(), !trip.isFavorite()).observe(getViewLifecycleOwner(), new FavoriteCallback(this, favButton));
                            }
                        }
                );

        // Opens the trip's receipt URL in WebViewActivity, which reads it from the "url_webview"
        // extra.
        root.findViewById(R.id.receiptBtn).setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        startActivity(
                                new Intent(getContext(), WebViewActivity.class)
                                        .putExtra("url_webview", trip.getReceipt_url())
                        );
                    }
                }
        );

        // Rebuilds the trip card in a separate, never-attached view. That view is filled from the
        // trip and the on-screen address texts, rendered to a bitmap, written to a file and
        // shared.
        root.findViewById(R.id.shareBtn).setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // The share text is the first body string, then the value from
                        // getPrefCode, then the second body string.
                        String imgText = getResources().getString(R.string.share_trip_body) +
                                getPrefCode() + getResources().getString(R.string.share_trip_body1);
                        LayoutInflater inflater = (LayoutInflater) getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        // Build the share card offscreen, then render it into an image
                        View tripView = new View(getContext());
                        // cornerRelative is passed only so the inflated root gets that parent's
                        // layout params; the view is never attached to it.
                        tripView = inflater.inflate(R.layout.layout_share_trip, rootView.findViewById(R.id.cornerRelative), false);
                        tripView.setDrawingCacheEnabled(true);

                        RecyclerView rv = tripView.findViewById(R.id.rv);

                        ImageView mapImage = tripView.findViewById(R.id.mapImage);
                        // Without a snapshot, for example when the map has not finished loading,
                        // the image stays at its layout default.
                        if (mapSnapshot != null) mapImage.setImageBitmap(mapSnapshot);
                        TextView tripTypeText = tripView.findViewById(R.id.tripTypeText);
                        tripTypeText.setText(trip.isBusiness() ? getResources().getString(R.string.business) : getResources().getString(R.string.walking));
                        TextView tripFromP = tripView.findViewById(R.id.tripFromText);
                        TextView tripToP = tripView.findViewById(R.id.tripToText);
                        // Copies whatever the address lookups have produced so far, so an
                        // unresolved address is copied as the text currently on screen.
                        tripFromP.setText(fromText.getText());
                        tripToP.setText(toText.getText());
                        TextView tripStartP = tripView.findViewById(R.id.tripStartText);
                        TextView tripEndP = tripView.findViewById(R.id.tripEndText);
                        // The share card prints times through formatDateWithSeconds, while the
                        // screen uses formatDateOptionalSeconds.
                        tripStartP.setText(formatDateWithSeconds(trip.getStart_time()));
                        tripEndP.setText(formatDateWithSeconds(trip.getEnd_time()));

                        TextView tarifNameText = tripView.findViewById(R.id.tarifNameText);
                        tarifNameText.setText(trip.getTariff() == null ? null : getResources().getString(R.string.tariff) + " \"" + trip.getTariff().getName() + "\"");
                        int tariffColor = trip.getTariff() == null || trip.getTariff().getColor() == null || trip.getTariff().getColor().trim().equals("") ? getResources().getColor(R.color.colorAccent) : Color.parseColor(trip.getTariff().getColor());
                        tarifNameText.setTextColor(tariffColor);
                        TextView tripPriceText = tripView.findViewById(R.id.tripPriceText);
                        tripPriceText.setText(formatDecimal(trip.getPrice()) + getResources().getString(R.string.currency));

                        // The discount line is set only when a percentage discount exists;
                        // otherwise that text view keeps its layout value.
                        if (trip.getDiscounts() != null && trip.getDiscounts().getDiscount() != null) {
                            TextView tripDiscountText = tripView.findViewById(R.id.tripDiscountText);
                            tripDiscountText.setText(getResources().getString(R.string.discount) + " " + trip.getDiscounts().getDiscount().getPercent() + "%");

                        }

                        // All three containers get the same shadowed background with a 20 dp
                        // parameter and the shadow color.
                        tripView.findViewById(R.id.mainContainer).setBackground(createShadowDrawable(tripView, R.color.colorBackground,
                                dpToPx(20), R.color.colorShadowCard, 10, Gravity.TOP, true));
                        tripView.findViewById(R.id.contentContainer).setBackground(createShadowDrawable(tripView, R.color.colorBackground,
                                dpToPx(20), R.color.colorShadowCard, 10, Gravity.TOP, true));
                        tripView.findViewById(R.id.detailsContainer).setBackground(createShadowDrawable(tripView, R.color.colorBackground,
                                dpToPx(20), R.color.colorShadowCard, 10, Gravity.TOP, true));
                        // Same seconds-to-h:mm:ss split as on screen; 3725 s again prints
                        // "1:02:05".
                        long millis = (long) trip.getFull_time() * 1000;
                        long hours = TimeUnit.MILLISECONDS.toHours(millis);
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours);
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes) - TimeUnit.HOURS.toSeconds(hours);

                        tripView.<TextView>findViewById(R.id.tripTimeText).setText(String.format("%01d:%02d:%02d", hours, minutes, seconds));
                        tripView.<TextView>findViewById(R.id.tripsDistanceValue).setText(formatDecimal(trip.getDistance()) + " " + getResources().getString(R.string.km));
                        tripView.<TextView>findViewById(R.id.tripsCo2Value).setText("- " + formatDecimal(trip.getCo2()) + " кг");

                        // Rebuilds the breakdown list with the same row types and the same
                        // conditions as the on-screen list, so a change to one list needs the
                        // matching change in the other to keep the shared card consistent.
                        ArrayList<HistoryDetailsItem> data = new ArrayList<>();
                        if (trip.getDetails() != null) {
                            data.add(new HistoryDetailsItem(0, getResources().getString(R.string.details_trip), null, null));
                            Details details = trip.getDetails();
                            if (details.getBooking() != null) {
                                data.add(new HistoryDetailsItem(1, getResources().getString(R.string.book_history),
                                        details.getBooking().getMinutes() + " " + getResources().getString(R.string.minutes_details),
                                        formatDecimal(details.getBooking().getPrice()) + getResources().getString(R.string.currency)));
                            }
                            if (details.getUnlock_price() != 0) {
                                data.add(new HistoryDetailsItem(1, getResources().getString(R.string.unlock_big),
                                        1 + " " + getResources().getString(R.string.amount_full),
                                        formatDecimal(details.getUnlock_price()) + getResources().getString(R.string.currency)));
                            }
                            if (details.getWaiting() != null) {
                                data.add(new HistoryDetailsItem(1, getResources().getString(R.string.waiting_history),
                                        formatDecimal(details.getWaiting().getMinutes()) + " " + getResources().getString(R.string.minutes_details),
                                        formatDecimal(details.getWaiting().getPrice()) + getResources().getString(R.string.currency)));
                            }
                            if (details.getRenting() != null && details.getRenting().getPrice() != 0) {
                                data.add(new HistoryDetailsItem(1, getResources().getString(R.string.rent_history),
                                        details.getRenting().getMinutes() + " " + getResources().getString(R.string.minutes_details),
                                        formatDecimal(details.getRenting().getPrice()) + getResources().getString(R.string.currency)));
                            }
                        }
                        if (trip.getDiscounts() != null) {
                            Discounts discounts = trip.getDiscounts();
                            if (discounts.isFree_unlock() || discounts.getBonuses() != 0 || discounts.getDiscount() != null) {
                                data.add(new HistoryDetailsItem(3, null, null, null));
                                data.add(new HistoryDetailsItem(0, getResources().getString(R.string.discounts), null, null));
                            }
                            if (discounts.isFree_unlock())
                                data.add(new HistoryDetailsItem(2, getResources().getString(R.string.bonus_unlock), 1 + " " + getResources().getString(R.string.amount_full), trip.getDetails() == null ? null : "- " + formatDecimal(trip.getDetails().getUnlock_price()) + getResources().getString(R.string.currency)));
                            if (discounts.getBonuses() != 0) {
                                String ps = pluralizeRu(
                                        getResources().getString(R.string.bonus_main),
                                        getResources().getString(R.string.bonus_one_ending),
                                        getResources().getString(R.string.bonus_two_more_ending),
                                        getResources().getString(R.string.bonus_else_ending),
                                        discounts.getBonuses());

                                data.add(new HistoryDetailsItem(2, formatDecimal(discounts.getBonuses()) + " " + ps, null, "- " + formatDecimal(discounts.getBonuses()) + getResources().getString(R.string.currency)));
                            }
                            if (discounts.getDiscount() != null) {
                                data.add(new HistoryDetailsItem(2, getResources().getString(R.string.discount) + " " + formatDecimal(discounts.getDiscount().getPercent()) + "%", null, "- " + formatDecimal(discounts.getDiscount().getAmount()) + getResources().getString(R.string.currency)));
                            }
                            data.add(new HistoryDetailsItem(3, null, null, null));
                        }
                        rv.setAdapter(new HistoryDetailsAdapter(data, getContext()));
                        // Reads the full display width from the activity's window; this needs the
                        // fragment to be attached to an activity at the moment of the click.
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        // Forces the width to exactly the screen width and leaves the height
                        // unspecified, so the view takes the full height of its content; that
                        // height then sets the bitmap size.
                        tripView.measure(
                                View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        // A view that was never attached has no size until layout runs, and
                        // drawing it without one would produce an empty bitmap.
                        tripView.layout(0, 0, tripView.getMeasuredWidth(), tripView.getMeasuredHeight());
                        Bitmap b = Bitmap.createBitmap(tripView.getMeasuredWidth(), tripView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(b);
                        tripView.layout(tripView.getLeft(), tripView.getTop(), tripView.getRight(), tripView.getBottom());
                        tripView.draw(c);
                        tripView.setDrawingCacheEnabled(false);

                        File screenshotFile = null;
                        // Every share writes the same file name in the app cache, so each new
                        // share replaces the previous image.
                        File screenshotsDirectory = new File(getContext().getCacheDir(), "images/shared");
                        Uri uri = null;
                        try {
                            // mkdirs returns false when the directories already exist; a real
                            // failure shows up as an IOException when the stream is opened.
                            screenshotsDirectory.mkdirs();
                            screenshotFile = new File(screenshotsDirectory, "shared_image.png");

                            // Save the screenshot to the file; the stream is closed on an error too
                            try (FileOutputStream outputStream = new FileOutputStream(screenshotFile)) {
                                // PNG is lossless, so the quality value 90 has no effect on the
                                // output.
                                b.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                                outputStream.flush();
                                outputStream.close();
                            }

                            // The authority string must match a FileProvider declared in the
                            // manifest, and the images/shared directory of the cache must be
                            // covered by that provider's path configuration.
                            uri = FileProvider.getUriForFile(getContext(), "rf.poputi.fileprovider", screenshotFile);

                        } catch (IOException e) {
                            // Without the image there is nothing to share.
                            Log.d("rf.poputi", "IOException while trying to write file for sharing: " + e.getMessage());
                            return;
                        }

                        // The uri is non-null here, because every path that reaches this line has
                        // passed getUriForFile.
                        App.shareImage(imgText, R.string.share_trip, uri);
                    }
                }
        );

        // Any state other than expanded, including collapsed, dragging or settling, moves the
        // sheet to expanded; only the expanded state collapses it.
        root.findViewById(R.id.cardArrow).setOnClickListener(
                new DebouncedClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        bottomSheet.setState(bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED ?
                                BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
        );

        rootView = root;
        return root;
    }

    /**
     * Sums fixed spacings of 23, 11, 57 and 20 dp with the two address heights measured at the
     * latest layout, so longer addresses give a taller peek. The change is animated.
     */
    public void updatePeekHeight() {
        bottomSheet.setPeekHeight(dpToPx(23) +
                fromText.getMeasuredHeight() +
                toText.getMeasuredHeight() +
                dpToPx(11) +
                dpToPx(57) + dpToPx(20), true);
    }

    /**
     * Runs before onCreateView. getArguments must be non-null and hold a Trip under "trip", or
     * every later use of trip fails.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trip = getArguments().getParcelable("trip");
        position = getArguments().getInt("pos");
    }

    // The map view takes the fragment's lifecycle calls and keeps its state under the key
    // onCreateView reads.
    @Override
    public void onStart() {
        super.onStart();
        // The map starts after the fragment has started and, in onResume, resumes after it; the
        // teardown methods below reverse that order.
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused and stopped before the fragment's own callbacks run, mirroring the
        // start order.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The MapView belongs to the view hierarchy, so it is destroyed with the view, and a
        // recreated view creates a new one in onCreateView.
        mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Writes the map's state under the same key that onCreateView reads from savedInstanceState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle mapViewBundle = new Bundle();
        mapView.onSaveInstanceState(mapViewBundle);
        outState.putBundle("MapViewBundleKey", mapViewBundle);
    }

    /**
     * The favorite button's listener. FavoriteCallback reaches the trip, its list position and the
     * parent screen through fragment.
     */
    public abstract static class FavoriteClickListener extends DebouncedClickListener {
        /**
         * Set once in the constructor, so subclasses can reach this fragment from within their own
         * click handlers.
         */
        public final TripDetailsFragment fragment;

        /**
         * Subclasses supply onSafeClick; this constructor only stores the fragment.
         */
        public FavoriteClickListener(TripDetailsFragment fragment) {
            this.fragment = fragment;
        }
    }
}
