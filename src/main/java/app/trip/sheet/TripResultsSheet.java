/*
 * Shows a bottom sheet that sums up a trip or a booking: its duration, price, tariff and vehicle,
 * and an itemized list of charges and discounts, with a button that shares a rendered image of the
 * trip. A booking given instead of a trip becomes a small Trip whose details hold only the booking
 * row, and the share button is hidden for it. onCreateDialog builds the content, the listeners and
 * the sheet behavior, and onStart relies on the behavior stored there. Start and end addresses are
 * looked up in the background from the trip's track, and the share handler reads them when it is
 * clicked, so they may still be null then.
 */
package app.trip.sheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rf.poputi.App;
import rf.poputi.Data.Models.Booking;
import rf.poputi.Data.Models.DetailInfo;
import rf.poputi.Data.Models.Details;
import rf.poputi.Data.Models.Discounts;
import rf.poputi.Data.Models.HistoryDetailsItem;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;

import app.ui.DebouncedClickListener;
import app.trips.details.HistoryDetailsAdapter;
import app.tariff.sheet.TariffSheetDialog;
import app.util.UtilsKt;

/**
 * Holds at most one source of data at a time: either a trip, or a booking that onCreateDialog
 * turns into a trip. All fields are public and can be read or set from outside.
 */
public class TripResultsSheet extends BottomSheetDialogFragment {
    public Booking booking;
    public Trip trip;
    /**
     * Assigned in onCreateDialog; onStart, the close button and the slide callback all use it, so
     * it is null until the dialog has been created.
     */
    public BottomSheetBehavior sheetBehavior;
    /**
     * Filled by the address lookup callbacks started at the end of onCreateDialog. They stay null
     * until those callbacks run.
     */
    public String startAddress, endAddress;

    /**
     * The system makes the sheet again with this constructor after a rotation or a process
     * restore; onCreateDialog then takes the booking or the trip back from the arguments.
     */
    public TripResultsSheet() {
    }

    /**
     * Puts the booking into the arguments Bundle as a Parcelable under the "booking" key, so it
     * can be read back after the fragment is recreated.
     */
    public TripResultsSheet(Booking booking) {
        this.booking = booking;
        setArguments(new Bundle());
        getArguments().putParcelable("booking", booking);
    }

    /**
     * Same as the booking constructor, but stores the trip under the "trip" key. When
     * onCreateDialog restores from the arguments, it reads both keys.
     */
    public TripResultsSheet(Trip trip) {
        this.trip = trip;
        setArguments(new Bundle());
        getArguments().putParcelable("trip", trip);
    }

    /**
     * Applies the sheet's style to the dialog that super.onCreateDialog creates.
     */
    @Override
    public int getTheme() {
        return R.style.BottomSheetEstimate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // setContentView must come before BottomSheetBehavior.from below, which reads the parent
        // view that the dialog wraps around this content.
        View contentView = View.inflate(getContext(), R.layout.fragment_trip_results, null);
        dialog.setContentView(contentView);
        // Reads the arguments only when neither object was set by a constructor, which is the case
        // after the no-argument constructor ran. A missing key leaves that field null.
        if (trip == null && booking == null) {
            booking = getArguments().getParcelable("booking");
            trip = getArguments().getParcelable("trip");
        }

        // A booking is shown through the same trip layout. Its time is rounded up to whole
        // minutes, so 61 seconds gives ceil(61 / 60f) = 2 minutes. The booking's price becomes
        // both the row price and the total.
        if (trip == null && booking != null) {
            Details details = new Details();
            details.setBooking(new DetailInfo((long) Math.ceil(booking.getTime() / 60f), booking.getPrice()));
            this.trip = new Trip(booking.getTransport(), booking.getPrice(), booking.getTime(), 0f, booking.getTariff(), details);
            // A booking-based sheet hides sharing. The share handler below is still attached, but
            // it cannot be reached through the hidden button.
            contentView.findViewById(R.id.shareBtn).setVisibility(View.GONE);
        }
        // Full time is taken in seconds and scaled to milliseconds before being split. For
        // example, 3725 s gives 1 hour, 62 − 60 = 2 minutes and 3725 − 120 − 3600 = 5 seconds,
        // shown as "1:02:05". Hours are not capped at 24.
        long hours = TimeUnit.MILLISECONDS.toHours((long) trip.getFull_time() * 1000),
                minutes = TimeUnit.MILLISECONDS.toMinutes((long) trip.getFull_time() * 1000) - TimeUnit.HOURS.toMinutes(hours),
                seconds = TimeUnit.MILLISECONDS.toSeconds((long) trip.getFull_time() * 1000) - TimeUnit.MINUTES.toSeconds(minutes) -
                        TimeUnit.HOURS.toSeconds(hours);

        ((TextView) contentView.findViewById(R.id.tripTimeText)).setText(String.format("%01d:%02d:%02d", hours, minutes, seconds));
        ((TextView) contentView.findViewById(R.id.tripPriceText)).setText(
                UtilsKt.formatDecimal(trip.getPrice()) + getResources().getString(R.string.currency));
        ((TextView) contentView.findViewById(R.id.tarifNameText)).setText(
                trip.getTariff() == null ? null :
                        getResources().getString(R.string.tariff) + " \"" + trip.getTariff().getName() + "\"");
        // Uses the tariff's own color string when there is one, otherwise the accent color.
        // Color.parseColor throws IllegalArgumentException if the string cannot be parsed. The
        // same color tints both the tariff name and the info button.
        int color;
        if (trip.getTariff() != null && trip.getTariff().getColor() != null)
            color = Color.parseColor(trip.getTariff().getColor());
        else
            color = getResources().getColor(R.color.colorAccent);
        ((TextView) contentView.findViewById(R.id.tarifNameText)).setTextColor(color);
        ((ImageButton) contentView.findViewById(R.id.infoBtn)).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The debounced listener runs onSafeClick instead of onClick. That method opens the tariff
        // description as a child sheet of this fragment.
        contentView.findViewById(R.id.infoBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Passes the tariff even when it is null; this handler does not check for that.
                TariffSheetDialog tariffs = new TariffSheetDialog(trip.getTariff());
                tariffs.show(getChildFragmentManager(), getTag());
            }
        });

        ((TextView) contentView.findViewById(R.id.transportName)).setText(trip.getTransport().getModel().getName());
        ((TextView) contentView.findViewById(R.id.transportNumberText)).setText(
                new StringBuilder("№").append(trip.getTransport().getSerial_num()).toString());

        // Fills this list from detailItems below. Row type 0 carries only a title, types 1 and 2
        // carry a label, a quantity and an amount, and type 3 carries no text.
        RecyclerView detailsRv = contentView.findViewById(R.id.detailsRv);

        List<HistoryDetailsItem> detailItems = new ArrayList<>();
        // The charges section is added only when the trip has details. The header row comes first,
        // then one row for each charge that is present, in the order booking, unlock, waiting,
        // renting.
        if (trip.getDetails() != null) {
            detailItems.add(new HistoryDetailsItem(0, getResources().getString(R.string.details_trip), null, null));
            Details details = trip.getDetails();
            if (details.getBooking() != null)
                detailItems.add(new HistoryDetailsItem(1, getResources().getString(R.string.book_history),
                        UtilsKt.formatDecimal(details.getBooking().getMinutes()) + " " + getResources().getString(R.string.minutes_details),
                        UtilsKt.formatDecimal(details.getBooking().getPrice()) + getResources().getString(R.string.currency)));
            // An unlock price of exactly zero means no unlock row. The quantity is always the
            // fixed text "1" plus the unit string.
            if (details.getUnlock_price() != 0)
                detailItems.add(new HistoryDetailsItem(1, getResources().getString(R.string.unlock_big),
                        new StringBuilder("1 ").append(getResources().getString(R.string.amount_full)).toString(),
                        UtilsKt.formatDecimal(details.getUnlock_price()) + getResources().getString(R.string.currency)));
            if (details.getWaiting() != null)
                detailItems.add(new HistoryDetailsItem(1, getResources().getString(R.string.waiting_history),
                        UtilsKt.formatDecimal(details.getWaiting().getMinutes()) + " " + getResources().getString(R.string.minutes_details),
                        UtilsKt.formatDecimal(details.getWaiting().getPrice()) + getResources().getString(R.string.currency)));
            if (details.getRenting() != null)
                detailItems.add(new HistoryDetailsItem(1, getResources().getString(R.string.rent_history),
                        UtilsKt.formatDecimal(details.getRenting().getMinutes()) + " " + getResources().getString(R.string.minutes_details),
                        UtilsKt.formatDecimal(details.getRenting().getPrice()) + getResources().getString(R.string.currency)));
        }
        // The discount section gets a type 3 item and a header only when at least one of the three
        // kinds of discount is present. Each discount row then shows its amount with a leading "-
        // ".
        if (trip.getDiscounts() != null) {
            Discounts discounts = trip.getDiscounts();
            if (discounts.isFree_unlock() || discounts.getBonuses() != 0 || discounts.getDiscount() != null) {
                detailItems.add(new HistoryDetailsItem(3, null, null, null));
                detailItems.add(new HistoryDetailsItem(0, getResources().getString(R.string.discounts), null, null));
            }
            // The free-unlock credit shows the unlock price from the trip details as the amount
            // taken off; a trip without details shows the row with no amount.
            if (discounts.isFree_unlock()) {
                detailItems.add(new HistoryDetailsItem(2, getResources().getString(R.string.bonus_unlock),
                        new StringBuilder("1 ").append(getResources().getString(R.string.amount_full)).toString(),
                        trip.getDetails() == null ? null : new StringBuilder("- ").append(UtilsKt.formatDecimal(trip.getDetails().getUnlock_price())).append(getResources().getString(R.string.currency)).toString()));
            }
            if (discounts.getBonuses() != 0) {
                // Builds the bonus word from the base string and the three ending strings, using
                // the bonus count. The count is also used as the amount subtracted, in currency.
                String bonusText = UtilsKt.pluralizeRu(getResources().getString(R.string.bonus_main), getResources().getString(R.string.bonus_one_ending),
                        getResources().getString(R.string.bonus_two_more_ending),
                        getResources().getString(R.string.bonus_else_ending), discounts.getBonuses());
                detailItems.add(new HistoryDetailsItem(2, UtilsKt.formatDecimal(discounts.getBonuses()) + " " + bonusText, null,
                        new StringBuilder("- ").append(UtilsKt.formatDecimal(discounts.getBonuses())).append(getResources().getString(R.string.currency)).toString()));
            }
            // The label shows the discount percent, while the amount column shows the absolute
            // amount subtracted; both come from the same discount object.
            if (discounts.getDiscount() != null) {
                detailItems.add(new HistoryDetailsItem(2, getResources().getString(R.string.discount) + " " +
                        UtilsKt.formatDecimal(discounts.getDiscount().getPercent()) + "%", null,
                        new StringBuilder("- ").append(UtilsKt.formatDecimal(discounts.getDiscount().getAmount())).append(getResources().getString(R.string.currency)).toString()));
            }
        }
        // The adapter gets a copy of the list, so later changes to detailItems do not reach it.
        HistoryDetailsAdapter adapter = new HistoryDetailsAdapter(new ArrayList<>(detailItems), getContext());
        detailsRv.setAdapter(adapter);

        // The content's parent is the sheet container that the behavior is attached to. It exists
        // only after setContentView.
        sheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        // PEEK_HEIGHT_AUTO lets the behavior pick the peek height.
        sheetBehavior.setPeekHeight(BottomSheetBehavior.PEEK_HEIGHT_AUTO);
        // Starts expanded here; onStart later sets it to collapsed.
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            // slideOffset runs from −1 (hidden) through 0 (collapsed) to 1 (expanded). (1 − offset
            // × −1) equals 1 + offset.
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                View cardArrow = contentView.findViewById(R.id.cardArrow);
                // The arrow turns from 0° when hidden to 180° when collapsed. At offset −0.5 it is
                // at 90°.
                cardArrow.setRotation((1 - slideOffset * -1) * 180);
                CardView cardContainer = contentView.findViewById(R.id.cardContainer);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) cardContainer.getLayoutParams();
                // The top margin shrinks along with the offset: 1 + offset times 89 dp, so
                // half-hidden gives about 44 dp.
                marginLayoutParams.topMargin = (int) ((1 - slideOffset * -1) * UtilsKt.dpToPx(89));
                // Near collapsed or above (offset ≥ −0.03), or on NaN, the margin is pinned to the
                // full 89 dp and the arrow to 180°. This keeps expanded offsets above 0 from
                // pushing the margin past 89 dp.
                if (slideOffset >= -0.03f || Float.isNaN(slideOffset)) {
                    marginLayoutParams.topMargin = UtilsKt.dpToPx(89);
                    contentView.findViewById(R.id.cardArrow).setRotation(180);
                }
                // The bottom margin takes whatever the top margin gives up, so the two always add
                // up to 89 dp. For example, with top 44 dp the bottom is 45 dp.
                marginLayoutParams.bottomMargin = UtilsKt.dpToPx(89) - marginLayoutParams.topMargin;

                // Setting the params again makes the card re-layout with the new margins.
                cardContainer.setLayoutParams(marginLayoutParams);
            }
        });
        contentView.findViewById(R.id.closeBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Hides the sheet through its behavior rather than dismissing the dialog directly.
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        // Builds a separate share card off-screen from the same trip data, renders it to a PNG in
        // the app cache, and passes it to App.shareImage with a text that includes
        // UtilsKt.getPrefCode().
        contentView.findViewById(R.id.shareBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                String txt = getResources().getString(R.string.share_trip_body) + UtilsKt.getPrefCode() + getResources().getString(R.string.share_trip_body1);
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = new View(getContext());
                // Passing the parent with attachToRoot false gives the inflated card layout params
                // without adding it to the sheet.
                view = layoutInflater.inflate(R.layout.layout_share_trip, contentView.findViewById(R.id.cornerRelative), false);
                view.setDrawingCacheEnabled(true);

                RecyclerView detailsRv = view.findViewById(R.id.rv);

                // The map image is hidden on the card, and the main container gets a fixed 16 dp
                // top margin in its place.
                view.findViewById(R.id.mapImage).setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.mainContainer).getLayoutParams();
                marginLayoutParams.topMargin = UtilsKt.dpToPx(16);
                view.findViewById(R.id.mainContainer).setLayoutParams(marginLayoutParams);

                ((TextView) view.findViewById(R.id.tripTypeText)).setText(trip.isBusiness() ? getResources().getString(R.string.business) :
                        getResources().getString(R.string.walking));
                ((TextView) view.findViewById(R.id.tripFromText)).setText(startAddress);
                ((TextView) view.findViewById(R.id.tripToText)).setText(endAddress);
                // If either address has not arrived yet, both location icons are hidden while the
                // text views keep whatever value they got.
                if (startAddress == null || endAddress == null) {
                    view.findViewById(R.id.tripFromImage).setVisibility(View.GONE);
                    view.findViewById(R.id.tripToImage).setVisibility(View.GONE);
                }
                // Start and end times are set only when present. Otherwise the layout's default
                // text stays.
                if (trip.getStart_time() != null)
                    ((TextView) view.findViewById(R.id.tripStartText)).setText(UtilsKt.formatDateWithSeconds(trip.getStart_time()));
                if (trip.getEnd_time() != null)
                    ((TextView) view.findViewById(R.id.tripEndText)).setText(UtilsKt.formatDateWithSeconds(trip.getEnd_time()));
                ((TextView) view.findViewById(R.id.tarifNameText)).setText(
                        trip.getTariff() == null ? null :
                                getResources().getString(R.string.tariff) + " \"" + trip.getTariff().getName() + "\"");
                int color;
                if (trip.getTariff() != null && trip.getTariff().getColor() != null)
                    color = Color.parseColor(trip.getTariff().getColor());
                else
                    color = getResources().getColor(R.color.colorAccent);
                ((TextView) view.findViewById(R.id.tarifNameText)).setTextColor(color);
                ((TextView) view.findViewById(R.id.tripPriceText)).setText(UtilsKt.formatDecimal(trip.getPrice()) +
                        getResources().getString(R.string.currency));
                // Only the percent discount is shown in the card header. Bonuses and a free unlock
                // appear only in the list.
                if (trip.getDiscounts() != null && trip.getDiscounts().getDiscount() != null)
                    ((TextView) view.findViewById(R.id.tripDiscountText)).setText(
                            getResources().getString(R.string.discount) + " " + trip.getDiscounts().getDiscount().getPercent() + "%");

                // Gives the three nested containers the same drawable, built with a 20 dp radius,
                // the shadow color and a top gravity.
                view.findViewById(R.id.mainContainer).setBackground(UtilsKt.createShadowDrawable(view,
                        R.color.colorBackground, UtilsKt.dpToPx(20), R.color.colorShadowCard, 10, Gravity.TOP, true));
                view.findViewById(R.id.contentContainer).setBackground(UtilsKt.createShadowDrawable(view,
                        R.color.colorBackground, UtilsKt.dpToPx(20), R.color.colorShadowCard, 10, Gravity.TOP, true));
                view.findViewById(R.id.detailsContainer).setBackground(UtilsKt.createShadowDrawable(view,
                        R.color.colorBackground, UtilsKt.dpToPx(20), R.color.colorShadowCard, 10, Gravity.TOP, true));

                // Same split of seconds into h:mm:ss as the sheet header.
                long hours = TimeUnit.MILLISECONDS.toHours((long) trip.getFull_time() * 1000),
                        minutes = TimeUnit.MILLISECONDS.toMinutes((long) trip.getFull_time() * 1000) - TimeUnit.HOURS.toMinutes(hours),
                        seconds = TimeUnit.MILLISECONDS.toSeconds((long) trip.getFull_time() * 1000) - TimeUnit.MINUTES.toSeconds(minutes) -
                                TimeUnit.HOURS.toSeconds(hours);
                ((TextView) view.findViewById(R.id.tripTimeText)).setText(String.format("%01d:%02d:%02d", hours, minutes, seconds));
                ((TextView) view.findViewById(R.id.tripsDistanceValue)).setText(
                        UtilsKt.formatDecimal(trip.getDistance()) + " " + getResources().getString(R.string.km));
                ((TextView) view.findViewById(R.id.tripsCo2Value)).setText(new StringBuilder("- ").append(UtilsKt.formatDecimal(trip.getCo2())).append(" кг").toString());

                // Builds the same kind of rows as the sheet's list, but here the booking and
                // renting minutes are joined as raw values rather than through formatDecimal.
                List<HistoryDetailsItem> detailItems = new ArrayList<>();
                if (trip.getDetails() != null) {
                    detailItems.add(new HistoryDetailsItem(0, getResources().getString(R.string.details_trip), null, null));
                    Details details = trip.getDetails();
                    if (details.getBooking() != null)
                        detailItems.add(new HistoryDetailsItem(1, getResources().getString(R.string.book_history),
                                details.getBooking().getMinutes() + " " + getResources().getString(R.string.minutes_details),
                                UtilsKt.formatDecimal(details.getBooking().getPrice()) + getResources().getString(R.string.currency)));
                    if (details.getUnlock_price() != 0)
                        detailItems.add(new HistoryDetailsItem(1, getResources().getString(R.string.unlock_big),
                                new StringBuilder("1 ").append(getResources().getString(R.string.amount_full)).toString(),
                                UtilsKt.formatDecimal(details.getUnlock_price()) + getResources().getString(R.string.currency)));
                    if (details.getWaiting() != null)
                        detailItems.add(new HistoryDetailsItem(1, getResources().getString(R.string.waiting_history),
                                UtilsKt.formatDecimal(details.getWaiting().getMinutes()) + " " + getResources().getString(R.string.minutes_details),
                                UtilsKt.formatDecimal(details.getWaiting().getPrice()) + getResources().getString(R.string.currency)));
                    if (details.getRenting() != null)
                        detailItems.add(new HistoryDetailsItem(1, getResources().getString(R.string.rent_history),
                                details.getRenting().getMinutes() + " " + getResources().getString(R.string.minutes_details),
                                UtilsKt.formatDecimal(details.getRenting().getPrice()) + getResources().getString(R.string.currency)));
                }
                if (trip.getDiscounts() != null) {
                    Discounts discounts = trip.getDiscounts();
                    if (discounts.isFree_unlock() || discounts.getBonuses() != 0 || discounts.getDiscount() != null) {
                        detailItems.add(new HistoryDetailsItem(3, null, null, null));
                        detailItems.add(new HistoryDetailsItem(0, getResources().getString(R.string.discounts), null, null));
                    }
                    if (discounts.isFree_unlock()) {
                        detailItems.add(new HistoryDetailsItem(2, getResources().getString(R.string.bonus_unlock),
                                new StringBuilder("1 ").append(getResources().getString(R.string.amount_full)).toString(),
                                trip.getDetails() == null ? null : new StringBuilder("- ").append(UtilsKt.formatDecimal(trip.getDetails().getUnlock_price())).append(getResources().getString(R.string.currency)).toString()));
                    }
                    if (discounts.getBonuses() != 0) {
                        String bonusText = UtilsKt.pluralizeRu(getResources().getString(R.string.bonus_main), getResources().getString(R.string.bonus_one_ending),
                                getResources().getString(R.string.bonus_two_more_ending),
                                getResources().getString(R.string.bonus_else_ending), discounts.getBonuses());
                        detailItems.add(new HistoryDetailsItem(2, UtilsKt.formatDecimal(discounts.getBonuses()) + " " + bonusText, null,
                                new StringBuilder("- ").append(UtilsKt.formatDecimal(discounts.getBonuses())).append(getResources().getString(R.string.currency)).toString()));
                    }
                    if (discounts.getDiscount() != null) {
                        detailItems.add(new HistoryDetailsItem(2, getResources().getString(R.string.discount) + " " +
                                UtilsKt.formatDecimal(discounts.getDiscount().getPercent()) + "%", null,
                                new StringBuilder("- ").append(UtilsKt.formatDecimal(discounts.getDiscount().getAmount())).append(getResources().getString(R.string.currency)).toString()));
                    }
                    // Unlike the sheet's list, the card's discount section ends with another type
                    // 3 item. It is added whenever a discounts object exists, even if it lists
                    // none.
                    detailItems.add(new HistoryDetailsItem(3, null, null, null));
                }
                HistoryDetailsAdapter adapter = new HistoryDetailsAdapter(new ArrayList<>(detailItems), getContext());
                detailsRv.setAdapter(adapter);

                // Lay out the share card off-screen at screen width and render it into a bitmap
                DisplayMetrics display = new DisplayMetrics();
                // Needs the fragment to be attached to an activity, because it reads the screen
                // width from the activity's window manager.
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);
                // An exact width with an unspecified height lets the card take its full content
                // height, which may be taller than the screen.
                view.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                // The bitmap is sized to the measured card, so a tall list produces a tall image.
                Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                view.draw(c);
                view.setDrawingCacheEnabled(false);
                Uri imgUri = null;
                // The image always goes to the same path in the cache directory, so each share
                // overwrites the previous file.
                File folder = new File(getContext().getCacheDir(), "images/shared");
                try {
                    // mkdirs returns false when the folder already exists. That result is not
                    // checked, and an IOException from opening the stream is what ends the share.
                    folder.mkdirs();

                    File sharedFile = new File(folder, "shared_image.png");

                    /* create a FileOutputStream and set the desired quality; it is closed on an error too */
                    try (FileOutputStream bos = new FileOutputStream(sharedFile)) {
                        // Writes the rendered card as PNG. try-with-resources closes the stream
                        // even if writing fails.
                        b.compress(Bitmap.CompressFormat.PNG, 90, bos);

                        /* We should flush and close the file */
                        bos.flush();
                        bos.close();
                    }
                    // The authority must match a FileProvider declared for the app with a path
                    // covering this cache folder. Otherwise getUriForFile throws
                    // IllegalArgumentException, which this catch does not handle.
                    imgUri = FileProvider.getUriForFile(getContext(), "rf.poputi.fileprovider", sharedFile);
                } catch (IOException e) {
                    Log.d("rf.poputi", new StringBuilder("IOException while trying to write file for sharing: ")
                            .append(e.getMessage()).toString());
                    // Without the image there is nothing to share.
                    return;
                }
                // Reached only after the file is written and a content URI exists, so imgUri is
                // non-null here.
                App.shareImage(txt, R.string.share_trip, imgUri);
            }
        });
        // The first and last track points give the start and end addresses. A one-point track
        // geocodes the same point twice, and an empty one none. These fields are read only by the
        // share card.
        if (trip.getTrack() != null && trip.getTrack().length > 0) {
            // Each lookup reports back through its own callback, which stores only the address and
            // ignores the locality.
            UtilsKt.lookupAddress(trip.getTrack()[0].getLat(), trip.getTrack()[0].getLng(),
                    new App.Callback() {
                        @Override
                        public void onResult(String address, String locality) {
                            startAddress = address;
                        }
                    });
            // The last element of the track gives the end point. For a track with one point this
            // is the same index 0 used for the start.
            UtilsKt.lookupAddress(trip.getTrack()[trip.getTrack().length - 1].getLat(), trip.getTrack()[trip.getTrack().length - 1].getLng()
                    , new App.Callback() {
                        @Override
                        public void onResult(String address, String locality) {
                            endAddress = address;
                        }
                    });
        }
        return dialog;
    }


    /**
     * Collapses the sheet each time the fragment starts. This depends on sheetBehavior having been
     * set in onCreateDialog, which runs earlier in the lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Only calls the superclass. All of the sheet's views are set up in onCreateDialog.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
