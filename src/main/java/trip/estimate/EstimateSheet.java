/*
 * Shows a bottom sheet that can't be cancelled and asks the user to rate a trip with one of three
 * faces and mark it as walking or business. Tapping a face stores it in state and recolours the
 * faces through applyState. The continue button refuses while state is UNSTATED. Otherwise it
 * reports an analytics event and sends the rating with the loading indicator on. On a successful
 * reply it opens TripResultsSheet and hides this sheet. The trip comes from the constructor or,
 * after recreation, from the fragment arguments.
 */
package trip.estimate;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.yandex.metrica.YandexMetrica;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.HashMap;

import app.analytics.AnalyticsEvent;
import app.api.ApiClient;
import app.trip.sheet.TripResultsSheet;
import app.ui.DebouncedClickListener;
import app.ui.SingleLiveEvent;
import app.util.UtilsKt;
import app.viewmodel.LoadingCallback;
import app.viewmodel.LoadingViewModel;

import rf.poputi.App;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class EstimateSheet extends BottomSheetDialogFragment {

    /**
     * Null right after the no-argument constructor until onCreateDialog reads it back from the
     * arguments.
     */
    public Trip trip;
    /**
     * Set in onCreateDialog and used by onStart and the success handler, so it exists only once
     * the dialog is built.
     */
    public BottomSheetBehavior behavior;

    /**
     * Face buttons and labels looked up in onCreateDialog; applyState needs all six set.
     */
    public ImageButton sadButton;
    public TextView sadText;
    public ImageButton pokerButton;
    public TextView pokerText;
    public ImageButton happyButton;
    public TextView happyText;

    //
    //  SMALL INNER ENUM FOR APPLYING ASSESSING STATE
    //

    public EstimateState state = EstimateState.UNSTATED;

    /**
     * Which face is chosen; UNSTATED means none yet and blocks the continue button.
     */
    public enum EstimateState {
        SAD_STATE,
        POKER_STATE,
        HAPPY_STATE,
        UNSTATED
    }

    /**
     * Paints the chosen face and its label in the accent colour and the other two in the passive
     * colours, so one face stands out. UNSTATED has no case and changes nothing. It reads the
     * sheet's resources, so it must run while the fragment is attached.
     */
    public static void applyState(EstimateSheet sheet, EstimateState state) {
        Resources rsc = sheet.getResources();
        switch (state) {
            case SAD_STATE: {
                sheet.sadButton.setColorFilter(rsc.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
                sheet.sadText.setTextColor(rsc.getColor(R.color.colorAccent));

                sheet.pokerButton.setColorFilter(rsc.getColor(R.color.colorPrimaryText), PorterDuff.Mode.SRC_ATOP);
                sheet.pokerText.setTextColor(rsc.getColor(R.color.colorTextPassiveAlpha));
                sheet.happyButton.setColorFilter(rsc.getColor(R.color.colorPrimaryText), PorterDuff.Mode.SRC_ATOP);
                sheet.happyText.setTextColor(rsc.getColor(R.color.colorTextPassiveAlpha));
            } break;
            case POKER_STATE: {
                sheet.pokerButton.setColorFilter(rsc.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
                sheet.pokerText.setTextColor(rsc.getColor(R.color.colorAccent));

                sheet.sadButton.setColorFilter(rsc.getColor(R.color.colorPrimaryText), PorterDuff.Mode.SRC_ATOP);
                sheet.sadText.setTextColor(rsc.getColor(R.color.colorTextPassiveAlpha));
                sheet.happyButton.setColorFilter(rsc.getColor(R.color.colorPrimaryText), PorterDuff.Mode.SRC_ATOP);
                sheet.happyText.setTextColor(rsc.getColor(R.color.colorTextPassiveAlpha));
            } break;
            case HAPPY_STATE: {
                sheet.happyButton.setColorFilter(rsc.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
                sheet.happyText.setTextColor(rsc.getColor(R.color.colorAccent));

                sheet.sadButton.setColorFilter(rsc.getColor(R.color.colorPrimaryText), PorterDuff.Mode.SRC_ATOP);
                sheet.sadText.setTextColor(rsc.getColor(R.color.colorTextPassiveAlpha));
                sheet.pokerButton.setColorFilter(rsc.getColor(R.color.colorPrimaryText), PorterDuff.Mode.SRC_ATOP);
                sheet.pokerText.setTextColor(rsc.getColor(R.color.colorTextPassiveAlpha));
            } break;
        }
    }

    /**
     * The system makes the sheet again with this constructor after a rotation or a process
     * restore; onCreateDialog then takes the trip back from the arguments.
     */
    public EstimateSheet() {
    }

    /**
     * The trip goes into both the field and a new arguments bundle, so a sheet recreated through
     * the no-argument constructor can recover it.
     */
    public EstimateSheet(Trip trip) {
        this.trip = trip;
        setArguments(new Bundle());
        getArguments().putParcelable("trip", trip);
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetEstimate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both the fragment and the dialog are made non-cancellable, so back presses and outside
        // taps leave the sheet open; the success handler below hides it instead.
        setCancelable(false);
        // The arguments are read only when the field is empty, which happens after recreation.
        if (trip == null) trip = getArguments().getParcelable("trip");

        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);

        // Inflated without a parent because setContentView attaches it; its new parent is the
        // container that BottomSheetBehavior.from uses further down.
        @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.fragment_estimate_sheet, null);

        dialog.setContentView(view);

        // Scoped to this fragment; its loading flag shows the indicator while true and hides it
        // while false.
        final LoadingViewModel viewModel = new ViewModelProvider(this).get(LoadingViewModel.class);
        viewModel.loading.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                boolean isLoading = (Boolean) o;
                if (isLoading) {
                    view.findViewById(R.id.loadingIndicator).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.loadingIndicator).setVisibility(View.GONE);
                }
            }
        });

        // Selected means walking, sent as business flag 0; unselected sends 1.
        final SegmentedButton walkingButton = view.findViewById(R.id.walkingBtn);

        sadButton = view.findViewById(R.id.sadBtn);
        sadText = view.findViewById(R.id.sadText);
        pokerButton = view.findViewById(R.id.pokerBtn);
        pokerText = view.findViewById(R.id.pokerText);
        happyButton = view.findViewById(R.id.happyBtn);
        happyText = view.findViewById(R.id.happyText);

        // Each face handler records its choice and repaints at once, so tapping another face
        // simply replaces it.
        sadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = EstimateState.SAD_STATE;
                applyState(EstimateSheet.this, state);
            }
        });

        pokerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = EstimateState.POKER_STATE;
                applyState(EstimateSheet.this, state);
            }
        });

        happyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = EstimateState.HAPPY_STATE;
                applyState(EstimateSheet.this, state);
            }
        });

        view.findViewById(R.id.continueBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Nothing is sent until a face is chosen; a toast asks for a rating instead.
                if (state == EstimateState.UNSTATED) {
                    Toast.makeText(App.instance, R.string.estimate_trip_to_continue, Toast.LENGTH_SHORT).show();
                    return;
                }

                final long tripId = trip.getTrip_id();

                // Faces map to ratings 1, 3 and 5; for example the middle face gives POKER_STATE
                // and sends 3.
                int estimate = 0;
                if (state == EstimateState.SAD_STATE) estimate = 1;
                else if (state == EstimateState.POKER_STATE) estimate = 3;
                else if (state == EstimateState.HAPPY_STATE) estimate = 5;

                final int forBusiness = walkingButton.isSelected()? 0 : 1;

                // The observer above shows the indicator before the request is queued.
                viewModel.loading.setValue(Boolean.TRUE);
                // A new event for each tap, observed below by a handler made for this request.
                final SingleLiveEvent resultEvent = new SingleLiveEvent<>();
                ApiClient apiClient = ApiClient.INSTANCE;

                HashMap<String, Object> params = new HashMap<>();
                params.put("is_business", forBusiness != 0);
                params.put("rate", estimate);
                AnalyticsEvent event = AnalyticsEvent.estimateTrip;
                // Reported as the enum name with a v1_ prefix, giving v1_estimateTrip, with
                // is_business true when walking is not selected, and the numeric rate.
                YandexMetrica.reportEvent(new StringBuilder("v1_").append(event.name()).toString(), params);

                // Sent as plain-text parts with a bearer token: trip id, rating, business flag and
                // a constant 0. For trip 42 rated happy while walking, the parts are 42, 5, 0 and
                // 0.
                apiClient.api.rateTrip(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString(),
                        RequestBody.create(MediaType.parse("text/plain"), String.valueOf(tripId)),
                        RequestBody.create(MediaType.parse("text/plain"), String.valueOf(estimate)),
                        RequestBody.create(MediaType.parse("text/plain"), String.valueOf(forBusiness)),
                        RequestBody.create(MediaType.parse("text/plain"), String.valueOf(0))).enqueue(new LoadingCallback(viewModel, resultEvent));

                // The fragment is the lifecycle owner, so the reply is delivered only while the
                // sheet is active; the value is cast to SimpleResponse.
                resultEvent.observe(EstimateSheet.this, new Observer() {
                    @SuppressWarnings("rawtypes")
                    @Override
                    public void onChanged(Object o) {
                        SimpleResponse response = (SimpleResponse) o;
                        if (response.isSuccess()) {
                            TripResultsSheet resultsSheet = new TripResultsSheet(trip);
                            resultsSheet.show(getParentFragmentManager(), "result_sheet");

                            // Hideable is switched on first, because the sheet was made
                            // non-hideable below and BottomSheetBehavior won't enter the hidden
                            // state otherwise.
                            behavior.setHideable(true);
                            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        } else UtilsKt.showShortToast(response.getErrors());
                    }
                });
            }
        });

        // Taken from the content view's parent, which exists only after setContentView above.
        behavior = BottomSheetBehavior.from((View)view.getParent());

        // Non-hideable so the user can't drag the sheet away; the peek height is left automatic.
        behavior.setHideable(false);
        behavior.setPeekHeight(BottomSheetBehavior.PEEK_HEIGHT_AUTO);
        // Both methods are empty, so sliding and state changes trigger nothing here.
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Collapses the sheet each time it starts, relying on behavior from onCreateDialog, which
        // runs before onStart.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only calls the superclass; all view setup is done in onCreateDialog.
        super.onViewCreated(view, savedInstanceState);
    }
}
