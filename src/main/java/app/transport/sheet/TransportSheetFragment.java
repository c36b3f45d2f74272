/*
 * Hosts a bottom sheet whose ViewPager shows one page fragment per transport, and turns four
 * slide-to-act buttons, page callbacks, local broadcasts and activity results into booking, trip
 * and pause requests. Pages report through OnTripProcessListener, and this class reacts by
 * switching button modes, updating the isBusy and hasBooking flags of the parent's
 * ParkingViewModel, and placing markers or hiding the card in the parent MapFragment. Requests go
 * through UnlockViewModel and return LiveData, which small observer classes that receive this
 * fragment watch with the view lifecycle. onCreate must run before onCreateView, because the view
 * setup observes viewModel, and the receiver built in onCreate is registered only between onStart
 * and onStop.
 */
package app.transport.sheet;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.AppCache;
import app.map.ui.MapFragment;
import app.trip.sheet.TripResultsSheet;
import app.ui.ConfirmAndDismissListener;
import app.ui.ContextHolder;
import app.ui.DismissDialogOnClickListener;
import app.ui.LinkTouchMovementMethod;
import app.util.UtilsKt;
import app.viewmodel.ParkingViewModel;
import app.viewmodel.UnlockViewModel;
import trip.estimate.EstimateSheet;

import rf.poputi.App;
import rf.poputi.Data.Models.Booking;
import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Tariff;
import rf.poputi.Data.Models.Transport;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;
import rf.poputi.Utils.ScrollViewBottomSheetBehavior;
import rf.poputi.Views.Instructions.InstructionsActivity;
import rf.poputi.Views.Map.TransportSheetWrapper.SlideToActViewShimmer;
import rf.poputi.Views.Map.TransportSheetWrapper.TransportViewPager;
import rf.poputi.Views.Scanner.ScannerActivity;

public class TransportSheetFragment extends Fragment implements app.ride.sheet.TransportSheetFragment.OnTripProcessListener {

    /**
     * Scoped to the parent fragment and assigned in onCreate only when a parent exists. Its isBusy
     * and hasBooking flags are written by the trip and booking callbacks and read by the
     * page-scroll listener and updateSheetState.
     */
    public ParkingViewModel sharedState;

    /**
     * Scoped to this fragment. Its loading and loadingReason LiveData drive the loading dialogs,
     * and its request methods return LiveData that the slider listeners observe.
     */
    public UnlockViewModel viewModel;
    public TransportViewPager transportPager;
    /**
     * Its fragments list is edited directly by this class, and every edit is followed by
     * notifyDataSetChanged so the pager and dots indicator pick up the new count.
     */
    public TransportPagerAdapter pagerAdapter;

    /**
     * Built in onCreate, registered for "dialog_broadcast" in onStart and unregistered in onStop.
     */
    public BroadcastReceiver dialogReceiver;

    /**
     * Lets the expanded sheet stop just high enough to show the current page plus whichever bottom
     * cards are visible. It turns off fitToContents, because BottomSheetBehavior uses the expanded
     * offset only in that mode. It also turns off paging until onStateChanged sees EXPANDED or
     * COLLAPSED. The swipe buttons are then put into the page's tariff mode before the layout is
     * measured.
     */
    public static void adjustExpandedOffset(TransportSheetFragment fragment, app.ride.sheet.TransportSheetFragment page, View root) {
        fragment.sheetBehavior.setFitToContents(false);
        fragment.transportPager.setPagingEnabled(false);
        page.getTariff();
        fragment.updateSwipeButtons(page.tariffMode);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display height, including system bars. Without an
        // activity the metrics stay zero.
        if (fragment.getActivity() != null) {
            fragment.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        }
        final Rect rect = new Rect();
        root.getGlobalVisibleRect(rect);
        // The subtraction reduces to rect.bottom, the bottom edge of the root in window
        // coordinates, whatever the display height is.
        float diff = displayMetrics.heightPixels - (displayMetrics.heightPixels - rect.bottom);
        // The action card adds 130 dp and the rent-more card adds 76 dp, each only while visible.
        // With both cards visible at a density of 1 the margin is 206 px.
        int margin = (fragment.bottomActionCard.getVisibility() == View.VISIBLE ? UtilsKt.dpToPx(130) : 0)
                + (fragment.rentMoreCard.getVisibility() == View.VISIBLE ? UtilsKt.dpToPx(76) : 0);
        int measuredHeight = fragment.transportPager.getMeasuredHeight();
        fragment.transportPager.setBottomOffset(margin);
        // Example: a bottom edge of 2000 px, a pager height of 900 px and a margin of 206 px give
        // an offset of 894 px, so the sheet top sits 894 px from the top when expanded.
        final int offset = (int) diff - measuredHeight - margin;
        // A tall pager or large margin can make the offset negative. It is then clamped to 0,
        // which expands the sheet to the very top.
        if(offset >= 0){
            fragment.sheetBehavior.setExpandedOffset(offset);
        } else fragment.sheetBehavior.setExpandedOffset(0);
    }

    public CardView bottomActionCard;
    public SlideToActViewShimmer startSwipeBtn;
    public SlideToActViewShimmer pauseSwipeBtn;
    public SlideToActViewShimmer cancelSwipeBtn;
    public SlideToActViewShimmer rentMoreSwipeBtn;
    public CardView dotsCard;
    public CardView rentMoreCard;

    public DotsIndicator dotsIndicator;

    /**
     * Puts the sheet into running-rental mode: the start slider is hidden, the pause slider is
     * shown as "pause rent", and the cancel slider ends the rent. The map selection is also reset
     * in the parent. The busy flag is set last, after updateSheetState has already made the action
     * card visible.
     */
    @Override
    public void onTripStarted(Trip trip) {
        UtilsKt.dpToPx(143);
        updateSheetState();
        if (getParentFragment() != null) ((MapFragment) getParentFragment()).resetSelection();
        // Rentals are limited by page count. At four or more pages the rent-more slider is
        // recolored and locked, and below four it is unlocked. onTripEnded applies the same unlock
        // rule after a page is removed.
        if (pagerAdapter.getCount() >= 4) {
            rentMoreSwipeBtn.setIconColor(Color.parseColor("#C6C6C7"));
            rentMoreSwipeBtn.setTextColor(Color.parseColor("#C6C6C7"));
            rentMoreSwipeBtn.setLocked(true);
        } else {
            rentMoreSwipeBtn.setIconColor(Color.parseColor("#2688FA"));
            rentMoreSwipeBtn.setTextColor(getResources().getColor(R.color.colorPrimaryText));
            rentMoreSwipeBtn.setLocked(false);
        }
        rentMoreCard.setVisibility(View.VISIBLE);
        pauseSwipeBtn.setVisibility(View.VISIBLE);
        startSwipeBtn.setVisibility(View.GONE);
        cancelSwipeBtn.setText(getResources().getString(R.string.end_rent));
        pauseSwipeBtn.setText(getResources().getString(R.string.pause_rent));
        // hasBooking and isBusy decide the visibility of bottomActionCard in the page scroll
        // listener and in updateSheetState.
        sharedState.hasBooking = false;
        sharedState.isBusy = true;
    }

    /**
     * Mirrors a new booking into the parent map. It collapses the parking list, slides away the
     * filter card if it is showing, stores the booked transport as the selection and sets the
     * parent view model's hasBooking flag.
     */
    @Override
    public void onBookingStarted(Booking booking) {
        UtilsKt.dpToPx(220);
        updateSheetState();
        if (getParentFragment() != null) {
            ((MapFragment) getParentFragment()).collapseParkings();
            if(((MapFragment) getParentFragment()).filterCard.getVisibility() == View.VISIBLE) ((MapFragment) getParentFragment()).animateFilterCard(false);
            ((MapFragment) getParentFragment()).selectedTransport = booking.getTransport();
            ((MapFragment) getParentFragment()).viewModel.hasBooking = true;

            // The marker needs a ready map. It uses the selected-state icon of the transport's
            // type, looked up in AppCache by type id, and is tagged "cur_transport".
            if (((MapFragment) getParentFragment()).map != null) {
                ((MapFragment) getParentFragment()).selectedMarker = ((MapFragment) getParentFragment()).map.addMarker(new MarkerOptions().position(new LatLng(((MapFragment) getParentFragment()).selectedTransport.getLatitude(), ((MapFragment) getParentFragment()).selectedTransport.getLongitude()))
                        .anchor(0.5f, 0.7f)
                        .icon(UtilsKt.drawableToMarkerIcon(((MapFragment) getParentFragment()).getContext(), AppCache.getTransportTypes().get(((MapFragment) getParentFragment()).selectedTransport.getType_id()).getMarker_icon_selected())));
                ((MapFragment) getParentFragment()).selectedMarker.setZIndex(0);
                ((MapFragment) getParentFragment()).selectedMarker.setTag("cur_transport");
            }
            // A route from the user to the booked transport is requested only when both markers
            // exist, so a missing location fix simply skips the route.
            if (((MapFragment) getParentFragment()).userMarker != null && ((MapFragment) getParentFragment()).selectedMarker != null) {
                ((MapFragment) getParentFragment()).viewModel.loadRoute(((MapFragment) getParentFragment()).userMarker.getPosition(), ((MapFragment) getParentFragment()).selectedMarker.getPosition());
            }
        }
        // Set after the parent is updated, so the page-scroll listener shows the action card for
        // this booking from now on.
        sharedState.hasBooking = true;
    }

    @Override
    public void onBookingEnded(Booking booking) {
        // Runs the shared booking-end handling, then clears hasBooking.
        finishBooking(booking);
        sharedState.hasBooking = false;
    }

    /**
     * Same steps as onTripStarted, except that the pause slider is labelled continue_rent.
     * updateSwipeButtons uses the same label for ChargeMode ordinal 2.
     */
    @Override
    public void onTripUpdated(Trip trip) {
        UtilsKt.dpToPx(143);
        updateSheetState();
        if (getParentFragment() != null) ((MapFragment) getParentFragment()).resetSelection();
        if (pagerAdapter.getCount() >= 4) {
            rentMoreSwipeBtn.setIconColor(Color.parseColor("#C6C6C7"));
            rentMoreSwipeBtn.setTextColor(Color.parseColor("#C6C6C7"));
            rentMoreSwipeBtn.setLocked(true);
        } else {
            rentMoreSwipeBtn.setIconColor(Color.parseColor("#2688FA"));
            rentMoreSwipeBtn.setTextColor(getResources().getColor(R.color.colorPrimaryText));
            rentMoreSwipeBtn.setLocked(false);
        }
        rentMoreCard.setVisibility(View.VISIBLE);
        pauseSwipeBtn.setVisibility(View.VISIBLE);
        startSwipeBtn.setVisibility(View.GONE);
        cancelSwipeBtn.setText(getResources().getString(R.string.end_rent));
        pauseSwipeBtn.setText(getResources().getString(R.string.continue_rent));
        sharedState.hasBooking = false;
        sharedState.isBusy = true;
    }

    /**
     * On API 23 and later, the request is refused with a toast only when both fine and coarse
     * location are denied, so either permission is enough.
     */
    @Override
    public void onBookRequested(String serial, int tariffId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            UtilsKt.showLongToastRes(R.string.permission_required_toast);
        } else {
        // The loading reason is set before the request starts, so LoadingReasonObserver shows the
        // booking progress while bookTransport runs. The BookingResponseHandler then receives this
        // fragment.
        viewModel.loadingReason.setValue(new LoadingReason(R.string.booking, true, new int[]{R.string.booking_1}));
            UtilsKt.bookTransport(serial, tariffId, viewModel).observe(getViewLifecycleOwner(), new app.transport.sheet.BookingResponseHandler(this));
        }
    }


    /**
     * Adds one page for a transport chosen at runtime. The page index passed to newInstance is the
     * count before the add, so with pages 0 and 1 present the new page gets index 2. getArguments
     * must not be null, or requireNonNull throws.
     */
    public final void addTransportPage(Transport transport){
        final boolean isRent = Objects.requireNonNull(getArguments()).getBoolean("rent_arg", false);
        final Fragment transportSheet = app.ride.sheet.TransportSheetFragment.newInstance(transport, isRent, pagerAdapter.getCount());
        pagerAdapter.fragments.add(transportSheet);
        pagerAdapter.notifyDataSetChanged();
        // Creates the fragment at the new last position right away so its view may be reachable
        // below. The adapter is then notified again.
        pagerAdapter.instantiateItem(transportPager, pagerAdapter.getCount() - 1);
        pagerAdapter.notifyDataSetChanged();
        // The view can still be null at this point, and then no shift is applied. Otherwise the
        // new page, which sits to the right of the others, gets the same -46 dp shift that onSlide
        // gives the right-hand neighbour.
        if (transportSheet.getView() != null) transportSheet.getView().setTranslationX(UtilsKt.dpToPx(-46));
    }

    /**
     * Request 25 belongs to the scanner launched by the rent-more slider, and 711 belongs to the
     * instructions screen launched by the cancel slider.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A normal scan result carries the scanned code in "qr_result". The transport for that
        // code is fetched, and TransportChooseObserver handles it.
        if (requestCode == 25 && resultCode == Activity.RESULT_OK && data != null) {
            viewModel.getTransportByCode(data.getStringExtra("qr_result"))
                    .observe(getViewLifecycleOwner(), new app.transport.sheet.TransportChooseObserver(this));
        }
        // Result code 128 carries a trip in "station_trip" with its transport nested inside. The
        // nesting is reversed, leaving only the transport-to-trip link, before the transport is
        // added as a page.
        if (requestCode == 25 && resultCode == 128) {
            Trip trip = data.getParcelableExtra("station_trip");
            Transport transport = trip.getTransport();
            trip.setTransport(null);
            transport.setTrip(trip);
            addTransportPage(transport);
        }
        // The ending flow in the instructions screen may return the finished trip in
        // "ending_trip". It is handed to the current page as if the page had received it from its
        // own request.
        if (requestCode == 711 && resultCode == Activity.RESULT_OK) {
            final app.ride.sheet.TransportSheetFragment currentPage = (app.ride.sheet.TransportSheetFragment) pagerAdapter.getItem(transportPager.getCurrentItem());
            if (((Trip) data.getParcelableExtra("ending_trip")) != null)
                currentPage.onTripResponse(new SimpleResponse<>((Trip) data.getParcelableExtra("ending_trip")));
        }

        // When the instructions screen is cancelled, all shared state is reloaded through loadAll.
        if (requestCode == 711 && resultCode == Activity.RESULT_CANCELED) {
            sharedState.loadAll();
        }
    }

    /**
     * Creates both view models and the broadcast receiver. The view models must exist before
     * onCreateView observes them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() != null)
            sharedState = new ViewModelProvider(getParentFragment()).get(ParkingViewModel.class);

        viewModel = new ViewModelProvider(this).get(UnlockViewModel.class);

        // Handles three event extras in priority order: trip_finished, then booking_finished, then
        // transport_locked. Only the first one present is acted on, and nothing happens unless the
        // fragment is added and has a view.
        dialogReceiver = new ReceiverHolder() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isAdded() && getView() != null) {
                    // Scans pages in order, resetting each page's translation as it goes, until
                    // one has the finished trip's serial number.
                    if (intent.getParcelableExtra("trip_finished") != null) {

                        for (int i = 0; i < pagerAdapter.getCount(); i++) {
                            app.ride.sheet.TransportSheetFragment page = (app.ride.sheet.TransportSheetFragment) pagerAdapter.getItem(i);
                            if (page.getView() != null) page.getView().setTranslationX(0);
                            if (page.viewModel.transport.getSerial_num().equals(((Trip) Objects.requireNonNull(intent.getParcelableExtra("trip_finished"))).getTransport().getSerial_num())) {
                                // The matching page is made current without animation before
                                // onTripEnded runs, because onTripEnded removes the current item.
                                transportPager.setCurrentItem(i, false);
                                onTripEnded(Objects.requireNonNull((Trip) intent.getParcelableExtra("trip_finished")));
                                return;
                            }
                        }
                    } else if (intent.getParcelableExtra("booking_finished") != null) {
                        // Same serial-number match for a finished booking, but page translations
                        // are not reset. finishBooking then hides the whole sheet.
                        for (int i = 0; i < pagerAdapter.getCount(); i++) {
                            app.ride.sheet.TransportSheetFragment page = (app.ride.sheet.TransportSheetFragment) pagerAdapter.getItem(i);
                            if (page.viewModel.transport.getSerial_num().equals(((Booking) Objects.requireNonNull(intent.getParcelableExtra("booking_finished"))).getTransport().getSerial_num())) {
                                transportPager.setCurrentItem(i, false);
                                finishBooking(Objects.requireNonNull((Booking) intent.getParcelableExtra("booking_finished")));
                                return;
                            }
                        }
                    } else if(intent.getParcelableExtra("transport_locked") != null){
                        // A locked transport shows a message dialog, and the broadcast intent is
                        // passed into its TransportLockListener.
                        UtilsKt.showMessageDialog(getContext(), getResources().getString(R.string.transport_is_locked),
                                getResources().getString(R.string.transport_is_locked_descr),
                                getResources().getString(R.string.transport_is_locked_btn),
                                null,
                                new TransportLockListener(this, intent),
                                true, null);

                    }
                }

            }
        };
    }

    /**
     * The broadcast receiver of the trip, booking and lock events; TransportLockListener reaches
     * the sheet through it.
     */
    public abstract class ReceiverHolder extends BroadcastReceiver {
        public final TransportSheetFragment sheet = TransportSheetFragment.this;
    }

    /**
     * The complete listeners of the four swipe buttons (start, pause, cancel, rent more). The
     * observers of their requests reach the sheet through them.
     */
    public abstract class TripSlideHolder implements SlideToActViewShimmer.OnSlideCompleteListener {
        public final TransportSheetFragment sheet = TransportSheetFragment.this;
    }

    /**
     * Completion-listener base used by the pause slider. Like TripSlideHolder, it exposes the
     * outer fragment as sheet.
     */
    public abstract class RentSlideHolder implements SlideToActViewShimmer.OnSlideCompleteListener {
        public final TransportSheetFragment sheet = TransportSheetFragment.this;
    }

    /**
     * Completion-listener base used by the cancel slider.
     */
    public abstract class CancelSlideHolder implements SlideToActViewShimmer.OnSlideCompleteListener {
        public final TransportSheetFragment sheet = TransportSheetFragment.this;
    }

    /**
     * Completion-listener base used by the rent-more slider.
     */
    public abstract class ScanSlideHolder implements SlideToActViewShimmer.OnSlideCompleteListener {
        public final TransportSheetFragment sheet = TransportSheetFragment.this;
    }

    /**
     * Cast from the layout's behavior in onCreateView. onPageSelected hands it the selected page's
     * container as contentView.
     */
    public ScrollViewBottomSheetBehavior sheetBehavior;
    /**
     * The end of the slide-offset range in onSlide. Offsets at or above it get the fully expanded
     * layout: dots margin at -40 dp and no page side padding.
     */
    public float collapsedOffset = 1f;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Not attached to the container here; the fragment manager attaches the returned root.
        final View root = inflater.inflate(R.layout.fragment_wrapper_transport_sheet, container, false);

        rentMoreCard = root.findViewById(R.id.rentMoreCard);
        dotsCard = root.findViewById(R.id.dotsCard);
        bottomActionCard = root.findViewById(R.id.bottomActionCard);
        startSwipeBtn = root.findViewById(R.id.startSwipeBtn);
        pauseSwipeBtn = root.findViewById(R.id.pauseSwipeBtn);
        cancelSwipeBtn = root.findViewById(R.id.cancelSwipeBtn);
        rentMoreSwipeBtn = root.findViewById(R.id.rentMoreSwipeBtn);
        // The four sliders share one failed-slide response, a key-press haptic and a 64 dp bounce.
        startSwipeBtn.setOnSlideUserFailedListener(new SlideToActViewShimmer.OnSlideUserFailedListener() {
            @Override
            public void onSlideFailed(SlideToActViewShimmer slideToActView, boolean b) {
                slideToActView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                slideToActView.bounce(UtilsKt.dpToPx(64));
            }
        });
        pauseSwipeBtn.setOnSlideUserFailedListener(new SlideToActViewShimmer.OnSlideUserFailedListener() {
            @Override
            public void onSlideFailed(SlideToActViewShimmer slideToActView, boolean b) {
                slideToActView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                slideToActView.bounce(UtilsKt.dpToPx(64));
            }
        });
        cancelSwipeBtn.setOnSlideUserFailedListener(new SlideToActViewShimmer.OnSlideUserFailedListener() {
            @Override
            public void onSlideFailed(SlideToActViewShimmer slideToActView, boolean b) {
                slideToActView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                slideToActView.bounce(UtilsKt.dpToPx(64));
            }
        });
        rentMoreSwipeBtn.setOnSlideUserFailedListener(new SlideToActViewShimmer.OnSlideUserFailedListener() {
            @Override
            public void onSlideFailed(SlideToActViewShimmer slideToActView, boolean b) {
                slideToActView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                slideToActView.bounce(UtilsKt.dpToPx(64));
            }
        });

        // Both observers are tied to the view lifecycle, so they stop receiving values once this
        // view is destroyed.
        viewModel.loading.observe(getViewLifecycleOwner(), new LoadingObserver(this));

        viewModel.loadingReason.observe(getViewLifecycleOwner(), new LoadingReasonObserver(this));

        final CardView bottomCard = root.findViewById(R.id.bottomCard);

        final View bottomSheet = root.findViewById(R.id.bottomCard);
        // BottomSheetBehavior.from requires bottomCard to be a CoordinatorLayout child with a
        // bottom-sheet behavior. The cast also requires that behavior to be a
        // ScrollViewBottomSheetBehavior.
        sheetBehavior = (ScrollViewBottomSheetBehavior) BottomSheetBehavior.from(bottomSheet);
        // Starts hideable. updateSheetState turns this off once a trip or booking is active, and
        // finishBooking and onTripEnded turn it back on before hiding.
        sheetBehavior.setHideable(true);

        // The half-expanded stop sits at almost zero height, and onStateChanged redirects it to
        // collapsed, so the sheet effectively has only the collapsed, expanded and hidden states.
        sheetBehavior.setHalfExpandedRatio(0.00001f);

        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                // Every step below reads the current page from the adapter, so the slide is
                // ignored while there are no pages.
                if(pagerAdapter.getCount() == 0) return;

                final app.ride.sheet.TransportSheetFragment page = (app.ride.sheet.TransportSheetFragment) pagerAdapter.getItem(transportPager.getCurrentItem());
                page.applySlideOffset(slideOffset);

                final float progress = UtilsKt.mapLinear(0, collapsedOffset, 0, 1, slideOffset);

                final ViewGroup.MarginLayoutParams bottomActionLp = (ViewGroup.MarginLayoutParams) bottomActionCard.getLayoutParams();

                // The action card follows the slide. Progress 0.5 gives a bottom margin of -68 dp.
                // Near full progress, for example 0.95 giving -6.8 dp, the margin is clamped to -8
                // dp so the card never rises higher than that.
                bottomActionLp.bottomMargin = (int) ((1f - progress) * -UtilsKt.dpToPx(136));
                if(bottomActionLp.bottomMargin >= UtilsKt.dpToPx(-8)) bottomActionLp.bottomMargin = UtilsKt.dpToPx(-8);
                bottomActionCard.setLayoutParams(bottomActionLp);
                // Dots and neighbour-page adjustments apply only when there is more than one page.
                if(pagerAdapter.getCount() > 1) {
                    ViewGroup.MarginLayoutParams dotsLp = (ViewGroup.MarginLayoutParams) dotsCard.getLayoutParams();

                    // The dots card margin runs from -20 dp at progress 0 to -42 dp at progress 1,
                    // and is set to -40 dp at or past collapsedOffset.
                    dotsLp.bottomMargin = (int) (progress * -UtilsKt.dpToPx(22) - UtilsKt.dpToPx(20));
                    if (slideOffset >= collapsedOffset) dotsLp.bottomMargin = UtilsKt.dpToPx(-40);
                    dotsCard.setLayoutParams(dotsLp);

                    // Side padding of the current page is mapped from 24 dp at offset 0 to 0 at
                    // collapsedOffset, and forced to 0 at or past it.
                    final int paddingPage = (int) (UtilsKt.mapLinear(0, collapsedOffset, UtilsKt.dpToPx(24), 0, slideOffset));

                    final int pagePadding = slideOffset >= collapsedOffset ? 0 : paddingPage;
                    if (pagerAdapter.getItem(transportPager.getCurrentItem()).getView() != null)
                        pagerAdapter.getItem(transportPager.getCurrentItem()).getView().findViewById(R.id.transportContainer).setPadding(pagePadding, 0, pagePadding, 0);

                    // The left neighbour is shifted 46 dp right and the right neighbour 46 dp
                    // left, so both peek in beside the current page. Above a slide offset of 0.98
                    // they are reset to no shift and no padding.
                    if (transportPager.getCurrentItem() - 1 >= 0 && pagerAdapter.getItem(transportPager.getCurrentItem() - 1).getView() != null) {
                        View currentPage = pagerAdapter.getItem(transportPager.getCurrentItem() - 1).getView().findViewById(R.id.transportContainer);

                        // The neighbour padding grows with the offset. At offset 0.5 it is 24 dp
                        // plus 18 dp, or 42 dp, on each side.
                        final int paddingRest = (int) (UtilsKt.dpToPx(24) + UtilsKt.dpToPx(36) * slideOffset);
                        if (slideOffset >= 0.98) {
                            currentPage.setTranslationX(0);
                            currentPage.setPadding(0, 0, 0, 0);
                        } else {
                            currentPage.setTranslationX(UtilsKt.dpToPx(46));
                            currentPage.setPadding(paddingRest, 0, paddingRest, 0);
                        }
                    }

                    if (transportPager.getCurrentItem() + 1 <= pagerAdapter.getCount() - 1 && pagerAdapter.getItem(transportPager.getCurrentItem() + 1).getView() != null) {
                        View currentPage = pagerAdapter.getItem(transportPager.getCurrentItem() + 1).getView().findViewById(R.id.transportContainer);

                        final int paddingRest = (int) (UtilsKt.dpToPx(24) + UtilsKt.dpToPx(36) * slideOffset);
                        if (slideOffset >= 0.98) {
                            currentPage.setTranslationX(0);
                            currentPage.setPadding(0, 0, 0, 0);
                        } else {
                            currentPage.setTranslationX(UtilsKt.dpToPx(-46));
                            currentPage.setPadding(paddingRest, 0, paddingRest, 0);
                        }
                    }

                }
            }
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // Hiding the sheet tells the parent to drop its transport card. The false argument
                // differs from the true passed after a finished trip or booking.
                if(newState == BottomSheetBehavior.STATE_HIDDEN && getParentFragment() != null) ((MapFragment) getParentFragment()).hideTransportCard(false);
                // Re-enables paging, which adjustExpandedOffset disabled at the start of the drag.
                if(newState == BottomSheetBehavior.STATE_EXPANDED) transportPager.setPagingEnabled(true);
                if(newState == BottomSheetBehavior.STATE_HALF_EXPANDED) sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                if(newState == BottomSheetBehavior.STATE_COLLAPSED) transportPager.setPagingEnabled(true);

                // At the start of each drag the expanded offset is recomputed for the current
                // page, but only when that page has a tariff.
                if(newState == BottomSheetBehavior.STATE_DRAGGING){
                    final app.ride.sheet.TransportSheetFragment page = (app.ride.sheet.TransportSheetFragment) pagerAdapter.getItem(transportPager.getCurrentItem());
                    if(page.getTariff() != null) {
                        adjustExpandedOffset(TransportSheetFragment.this, page, root);
                    }
                }
            }
        });
        startSwipeBtn = root.findViewById(R.id.startSwipeBtn);
        pauseSwipeBtn = root.findViewById(R.id.pauseSwipeBtn);
        cancelSwipeBtn = root.findViewById(R.id.cancelSwipeBtn);

        transportPager = root.findViewById(R.id.transportViewPager);

        // Pages are child fragments, so the child fragment manager restores them when this
        // fragment is recreated.
        pagerAdapter = new TransportPagerAdapter(getChildFragmentManager());
        transportPager.setAdapter(pagerAdapter);
        // The transport list is present only on first creation. It is set to null near the end of
        // this method, so a recreated view falls through to the restored child fragments.
        final ArrayList<Transport> transports = requireArguments().getParcelableArrayList("transport_arg");
        if (transports != null) {
            for (int i = 0; i < transports.size(); i++) {
                // Every page gets the same rent flag, and its index in the list as its position.
                final boolean isRent = requireArguments().getBoolean("rent_arg", false);
                final Fragment transportSheet = app.ride.sheet.TransportSheetFragment.newInstance(transports.get(i), isRent, i);
                pagerAdapter.fragments.add(transportSheet);
                pagerAdapter.notifyDataSetChanged();
            }
        } else if (isAdded()) {

            // reuse the pages restored by the child fragment manager, minus the dialogs
            final List<Fragment> incompleteFragments = getChildFragmentManager().getFragments();

            final Fragment loadingFragment = getChildFragmentManager().findFragmentByTag("loading_dialog");
            final Fragment loadingReasonFragment = getChildFragmentManager().findFragmentByTag("loading_reason_dialog");
            final Fragment lockInstructionsFragment = getChildFragmentManager().findFragmentByTag("lock_key_dialog");
            // The child manager also holds the loading, loading-reason and lock dialogs. They are
            // removed so only pages remain. Removing an absent tag's null result leaves the list
            // unchanged.
            incompleteFragments.remove(loadingFragment);
            incompleteFragments.remove(loadingReasonFragment);
            incompleteFragments.remove(lockInstructionsFragment);

            pagerAdapter.fragments = incompleteFragments;

        }

        // The initial peek height is 310 dp. onInfoLayoutMeasured replaces it once a page reports
        // its info height.
        sheetBehavior.setPeekHeight(UtilsKt.dpToPx(310));
        dotsIndicator = root.findViewById(R.id.dots_indicator);
        transportPager.setClipToPadding(false);
        transportPager.setClipChildren(false);
        transportPager.setPageMargin(UtilsKt.dpToPx(10));
        // Keeps up to four pages on each side of the current one alive, so neighbour views are
        // usually present for onSlide and onPageSelected.
        transportPager.setOffscreenPageLimit(4);
        dotsIndicator.setViewPager(transportPager);
        // The dots only show the position; switching pages is done by swiping.
        dotsIndicator.setDotsClickable(false);
        bottomCard.setBackgroundColor(getResources().getColor(R.color.zxing_transparent));

        transportPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View view, float position) {
            }

        });
        // A transport with a trip whose type is a station transport hides the action card.
        // Otherwise the card is shown while busy or booked.
        transportPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Runs on every scroll frame. The action card is hidden for a station-transport trip
            // and shown while busy or booked. With neither condition, its visibility is left
            // unchanged.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pagerAdapter.getItem(transportPager.getCurrentItem()).getView() != null) {
                    final app.ride.sheet.TransportSheetFragment currentPage = ((app.ride.sheet.TransportSheetFragment) pagerAdapter.getItem(transportPager.getCurrentItem()));

                    if (currentPage.viewModel.transport != null) {
                        if (currentPage.viewModel.transport.getTrip() != null && AppCache.getTransportTypes().get(currentPage.viewModel.transport.getModel().getType_id()).isStationTransport()) {
                            bottomActionCard.setVisibility(View.GONE);
                        } else if (sharedState.isBusy || sharedState.hasBooking ) {
                            bottomActionCard.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Hands the behavior the selected page's container, then enables nested scrolling only
            // for that page's NestedScrollView. Only the visible page's scroll then interacts with
            // the sheet.
            @Override
            public void onPageSelected(int position) {
                if(pagerAdapter.getItem(transportPager.getCurrentItem()).getView() != null){
                    final View currentPage = pagerAdapter.getItem(transportPager.getCurrentItem()).getView().findViewById(R.id.transportContainer);
                    sheetBehavior.contentView = currentPage;
                }
                // Skipped until the adapter has a primary fragment with a view, because the loop
                // reads page views.
                if (pagerAdapter.primaryFragment == null || pagerAdapter.primaryFragment.getView() == null) return;
                for (int j = 0; j < pagerAdapter.getCount(); j++) {
                        if (j != position)
                            ((NestedScrollView) transportPager.getChildAt(j).findViewById(R.id.nested)).setNestedScrollingEnabled(false);
                        else {
                            NestedScrollView currentNested = (NestedScrollView) transportPager.getChildAt(j).findViewById(R.id.nested);
                            if (!currentNested.isNestedScrollingEnabled())
                                currentNested.setNestedScrollingEnabled(true);
                            transportPager.requestLayout();
                        }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Starts a trip on a booked transport. It acts only when the current page's transport has
        // no trip, and it reads the tariff from that transport's booking.
        startSwipeBtn.setOnSlideCompleteListener(new TripSlideHolder() {
            @Override
            public void onSlideComplete(SlideToActViewShimmer slideToActView) {
                final app.ride.sheet.TransportSheetFragment currentPage = (app.ride.sheet.TransportSheetFragment) pagerAdapter.getItem(transportPager.getCurrentItem());

                if (currentPage.viewModel.transport.getTrip() == null) {
                    //start trip
                    if ((MapFragment) getParentFragment() != null && ((MapFragment) getParentFragment()).getUserLatLng() != null) {
                        // Needs the parent MapFragment and a known user location. Without them a
                        // toast is shown. The slider is reset on both paths so it can be used
                        // again.
                        viewModel.unlockTrip(currentPage.viewModel.transport.getSerial_num(), currentPage.viewModel.transport.getBooking().getTariff().getTariff_id(), ((MapFragment) getParentFragment()).getUserLatLng()).observe(getViewLifecycleOwner(), new RentTripObserver(this, currentPage));
                    } else UtilsKt.showLongToastRes(R.string.cant_get_coordinates);
                    startSwipeBtn.resetSlider();
                }
            }

        });


        // Toggles the pause state of the running trip. With no waiting period it starts a pause,
        // and with one it ends the pause. Each direction has its own observer.
        pauseSwipeBtn.setOnSlideCompleteListener(new RentSlideHolder() {
            @Override
            public void onSlideComplete(SlideToActViewShimmer slideToActView) {
                final app.ride.sheet.TransportSheetFragment currentPage = (app.ride.sheet.TransportSheetFragment) pagerAdapter.getItem(transportPager.getCurrentItem());
                if (currentPage.viewModel.transport.getTrip() != null && currentPage.viewModel.transport.getTrip().getWaiting() == null) {
                    viewModel.startPause(currentPage.viewModel.transport.getTrip().getTrip_id()).observe(getViewLifecycleOwner(), new ContinueRentTransportObserver(this, currentPage));
                }
                else if (currentPage.viewModel.transport.getTrip() != null && currentPage.viewModel.transport.getTrip().getWaiting() != null)
                    viewModel.endPause(currentPage.viewModel.transport.getTrip().getTrip_id()).observe(getViewLifecycleOwner(), new ContinueRentTripObserver(this, currentPage));
            }

        });

        // Ends whatever the current page holds, a booking first and a trip otherwise. Both trip
        // paths need the user's location from the parent MapFragment.
        cancelSwipeBtn.setOnSlideCompleteListener(new CancelSlideHolder() {
            @Override
            public void onSlideComplete(SlideToActViewShimmer slideToActView) {
                final app.ride.sheet.TransportSheetFragment page = (app.ride.sheet.TransportSheetFragment) pagerAdapter.getItem(transportPager.getCurrentItem());
                if(page.viewModel.transport.getBooking() != null) {
                    viewModel.endBooking(page.viewModel.transport.getBooking().getBooking_id()).observe(getViewLifecycleOwner(), new BookingObserver(this, page));
                }
                else if(page.viewModel.transport.getTrip() != null){
                    final int modelId = page.viewModel.transport.getModel().getModel_id();
                    // Models with cached instructions go through InstructionsActivity in ending
                    // mode, with location, trip id and model id. Its result arrives as request 711
                    // in onActivityResult.
                    if(AppCache.getInstructions().get(modelId) != null){
                        cancelSwipeBtn.resetSlider();
                        if(((MapFragment) getParentFragment()).getUserLatLng() != null) startActivityForResult(new Intent(getContext(), InstructionsActivity.class).putExtra("latest_known_location", ((MapFragment) getParentFragment()).getUserLatLng()).putExtra("latest_known_transport", page.viewModel.transport.getTrip().getTrip_id()).putExtra("ending_tutorial", true).putExtra("model_type", modelId), 711);
                        else UtilsKt.showLongToastRes(R.string.cant_get_coordinates);
                    }
                    else if(((MapFragment) getParentFragment()).getUserLatLng() != null) {
                        // Models without instructions end the trip directly, with the current
                        // location and null as the third argument.
                        viewModel.endTrip(page.viewModel.transport.getTrip().getTrip_id(), ((MapFragment) getParentFragment()).getUserLatLng(), null).observe(getViewLifecycleOwner(), new SheetResponseObserver(this, page));
                    }
                    else UtilsKt.showLongToastRes(R.string.cant_get_coordinates);
                }
            }
        });


        // The slider is reset first, so it is ready again after either branch.
        rentMoreSwipeBtn.setOnSlideCompleteListener(new ScanSlideHolder() {
            @Override
            public void onSlideComplete(SlideToActViewShimmer slideToActView) {
                rentMoreSwipeBtn.resetSlider();
                // When going from one rental to a second, a full-screen explanation is shown
                // first. Its accept button gets a ConfirmAndDismissListener built from the scanner
                // launcher and the dialog. With two or more pages the scanner opens directly under
                // request 25.
                if (pagerAdapter.getCount() == 1) {
                    // explain multi-rent first, the scanner opens after the user agrees
                    final Context context = getContext();
                    final String title = getResources().getString(R.string.before_multirent);
                    final String acceptText = getResources().getString(R.string.i_agree);
                    final ScannerLaunchListener scannerLauncher = new ScannerLaunchListener(this);
                    // The window is made transparent and stretched to match the parent, so the
                    // layout's own background fills the screen.
                    final Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_message_full);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    final CenteredToolbar toolbar = dialog.findViewById(R.id.toolbar);
                    toolbar.setNavigationIcon(R.drawable.ic_close);
                    // The close icon is tinted with the accent color through App.instance
                    // resources, and clicking it only dismisses the dialog.
                    toolbar.getNavigationIcon().setColorFilter(App.instance.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
                    toolbar.setNavigationOnClickListener(new DismissDialogOnClickListener(dialog));
                    toolbar.setTitle(title);
                    final TextView messageText = dialog.findViewById(R.id.messageText);
                    messageText.setMovementMethod(new LinkTouchMovementMethod(new ContextHolder(context), context));
                    messageText.setText(R.string.multirent_message);
                    final Button acceptBtn = dialog.findViewById(R.id.acceptBtn);
                    acceptBtn.setText(acceptText);
                    acceptBtn.setOnClickListener(new ConfirmAndDismissListener(scannerLauncher, dialog));
                    dialog.show();
                }
                else
                    startActivityForResult(new Intent(getContext(), ScannerActivity.class), 25);


            }

        });

        // Final refresh after both the new-list and restored-list paths, so the pager and dots see
        // the full page set.
        pagerAdapter.notifyDataSetChanged();

        // Clearing the list here sends later view recreations to the restored-fragments branch
        // instead of building duplicate pages.
        getArguments().putParcelableArrayList("transport_arg", null); //discard
        // The rent flag opens the sheet fully expanded.
        if (getArguments().getBoolean("rent_arg", false)) sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Active transports are fetched when loading has no value yet, or when it is false and the
        // arguments hold no "transport_arg" array. After onCreateView cleared that key, the second
        // check passes, so each resume while not loading refetches.
        if(viewModel.loading.getValue() == null || (viewModel.loading.getValue() != null && !Objects.requireNonNull(viewModel.loading.getValue()) && getArguments().getParcelableArray("transport_arg") == null)) viewModel.getTransports().observe(this.getViewLifecycleOwner(), new ActiveTransportsObserver(this));
       }

    /**
     * A null trip is ignored.
     */
    public void onTripEnded(Trip myTrip) {
        if (myTrip != null) {
            final EstimateSheet estimateSheet = new EstimateSheet(myTrip);
            estimateSheet.show(getParentFragmentManager(), "estimate_trip");
            // Counts finished trips in the settings prefs under "SEVEN_TRIPS". The first finished
            // trip stores 1.
            final int tripCount = 1 + UtilsKt.getSettingsPrefs().getInt("SEVEN_TRIPS", 0);
            UtilsKt.getSettingsPrefs().edit().putInt("SEVEN_TRIPS", tripCount).apply();

            // Removes the finished page. With pages A, B and C and A current, the pager first
            // animates to B and then removes A, leaving B at index 0. With C current, C is removed
            // directly.
            if (transportPager.getCurrentItem() == 0 && pagerAdapter.getCount() > 1) {
                transportPager.setCurrentItem(1, true);
                pagerAdapter.fragments.remove(0);
            } else pagerAdapter.fragments.remove(transportPager.getCurrentItem());
            pagerAdapter.notifyDataSetChanged();
            // Fewer than four pages re-enables the rent-more slider, using the same rule as
            // onTripStarted.
            if (pagerAdapter.getCount() < 4) {
                rentMoreSwipeBtn.setIconColor(Color.parseColor("#2688FA"));
                rentMoreSwipeBtn.setTextColor(getResources().getColor(R.color.colorPrimaryText));
                rentMoreSwipeBtn.setLocked(false);
            }

            // With no pages left and a parent present, the sheet is made hideable and hidden, the
            // busy flag is cleared and the parent hides its transport card.
            if(getParentFragment() != null && pagerAdapter.getCount() == 0) {
                sheetBehavior.setHideable(true);
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                sharedState.isBusy = false;
                ((MapFragment) getParentFragment()).hideTransportCard(true);
            }
            else if(pagerAdapter.getCount() >= 1) {

                UtilsKt.dpToPx(143);
                updateSheetState();
                // A single remaining page loses the padding and shift that onSlide and
                // addTransportPage give to neighbours, because onSlide no longer touches pages
                // when only one exists.
                if (pagerAdapter.getCount() == 1) {
                    pagerAdapter.getItem(transportPager.getCurrentItem()).getView()
                            .findViewById(R.id.transportContainer).setPadding(0, 0, 0, 0);
                    pagerAdapter.getItem(transportPager.getCurrentItem()).getView().setTranslationX(0);
                }
            }
        }
    }

    /**
     * Brings the sheet into its active state. The action card is shown and hiding is disabled.
     * Several pages collapse the sheet and show the dots. A single page applies the
     * station-transport rule and posts a BottomMarginUpdater that runs 320 ms later.
     */
    public final void updateSheetState(){
        bottomActionCard.setVisibility(View.VISIBLE);
        final app.ride.sheet.TransportSheetFragment  currentPage = (app.ride.sheet.TransportSheetFragment) pagerAdapter.getItem(transportPager.getCurrentItem());
        sheetBehavior.setHideable(false);

        // The sheet state is changed only for several pages. With one page the current state is
        // kept.
        if(pagerAdapter.getCount() > 1) sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else{

            if (currentPage.viewModel.transport != null) {
                if (currentPage.viewModel.transport.getTrip() != null && AppCache.getTransportTypes().get(currentPage.viewModel.transport.getModel().getType_id()).isStationTransport()) {
                    bottomActionCard.setVisibility(View.GONE);
                } else if (sharedState.isBusy || sharedState.hasBooking) {
                    bottomActionCard.setVisibility(View.VISIBLE);
                }
            }
            bottomActionCard.postDelayed(new BottomMarginUpdater(this, currentPage), 320L);
        }
        if(pagerAdapter.getCount() > 1) dotsCard.setVisibility(View.VISIBLE);
        else dotsCard.setVisibility(View.GONE);
    }

    @Override
    public void onInfoLayoutMeasured(int h) {
        // The peek height becomes 143 dp in pixels plus the page's info height h. A zero or
        // negative h is ignored, and the change is animated.
        if(h > 0 && h != sheetBehavior.getPeekHeight()) sheetBehavior.setPeekHeight(UtilsKt.dpToPx(143) + h, true);
    }

    /**
     * Rents without a prior booking, with the same rule that either location permission suffices.
     * It also needs a location fix from the parent map.
     */
    @Override
    public void onRentRequested(String serial, int tariffId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            UtilsKt.showLongToastRes(R.string.permission_required_toast);
        } else if(((MapFragment) getParentFragment()).getUserLatLng() != null) {

            viewModel.unlockTrip(serial, tariffId, ((MapFragment) getParentFragment()).getUserLatLng()).observe(getViewLifecycleOwner(), new RentResultObserver(this));
        } else UtilsKt.showLongToastRes(R.string.cant_get_coordinates);
    }

    @Override
    public void onTariffCharged(Tariff t, app.ride.sheet.TransportSheetFragment.ChargeMode mode, int position) {
        // position is the index the page was created with, so only the currently shown page can
        // change the slider mode.
        if(transportPager.getCurrentItem() == position) updateSwipeButtons(mode);
    }

    @Override
    public void onRefreshRequested() {
        // Expands the sheet at a page's request.
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onTripFinished(Trip myTrip) {
        onTripEnded(myTrip);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered only while the fragment is started, so broadcasts sent while
        // it is stopped are not delivered to it.
        if (getContext() != null && dialogReceiver != null)
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(dialogReceiver, new IntentFilter("dialog_broadcast"));
    }


    @Override
    public void onStop() {
        super.onStop();
        if (getContext() != null && dialogReceiver != null)
             LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dialogReceiver);
    }



    /**
     * A null booking is ignored. A paid booking shows its result sheet. In both remaining cases
     * the sheet is hidden and the parent hides its transport card.
     */
    public void finishBooking(Booking booking) {
        if(booking != null) {
            if ( booking.getPrice() != 0 ) {
                TripResultsSheet tripResultsSheet = new TripResultsSheet(booking);
                tripResultsSheet.show(getParentFragmentManager(), "result_sheet");

            }
            // Hiding needs a hideable behavior, and updateSheetState turns hideable off while a
            // booking is active.
            sheetBehavior.setHideable(true);
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            if(getParentFragment() != null) ((MapFragment) getParentFragment()).hideTransportCard(true);
        }
    }

    /**
     * Sets the start, pause and cancel sliders for a tariff mode. Ordinals 0 and 1 show the start
     * slider with cancel_trip. Ordinal 2 shows pause as continue_rent. Ordinals 3 and 4 show pause
     * as pause_rent. Any other ordinal leaves the buttons unchanged.
     */
    public final void updateSwipeButtons(app.ride.sheet.TransportSheetFragment.ChargeMode tariffMode){
        // cases follow the declaration order of ChargeMode
        switch(tariffMode.ordinal()){
            case 0: case 1:
                startSwipeBtn.setVisibility(View.VISIBLE);
                pauseSwipeBtn.setVisibility(View.GONE);
                cancelSwipeBtn.setText(getResources().getString(R.string.cancel_trip));
                break;
            case 2:
                startSwipeBtn.setVisibility(View.GONE);
                pauseSwipeBtn.setVisibility(View.VISIBLE);
                pauseSwipeBtn.setText(getResources().getString(R.string.continue_rent));
                cancelSwipeBtn.setText(getResources().getString(R.string.end_rent));

                break;
            case 3:
            case 4:
                startSwipeBtn.setVisibility(View.GONE);
                pauseSwipeBtn.setVisibility(View.VISIBLE);
                pauseSwipeBtn.setText(getResources().getString(R.string.pause_rent));
                cancelSwipeBtn.setText(getResources().getString(R.string.end_rent));
                break;
        }
    }
}
