/*
 * Shows one tariff's prices in a bottom-sheet dialog sized to the display height. The tariff
 * travels as a Parcelable in the fragment arguments. onCreateDialog reads it back, inflates and
 * sizes the sheet, fills the title and price lines, and stores the sheet's behavior. onStart then
 * collapses the sheet. Sliding fades the app bar and tints the status bar with the tariff color,
 * and the close button hides the sheet. onStart uses the behavior stored in onCreateDialog, so it
 * depends on onCreateDialog having run first.
 */
package app.tariff.sheet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.ui.DebouncedClickListener;
import app.util.UtilsKt;

import rf.poputi.Data.Models.Tariff;
import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;

public class TariffSheetDialog extends BottomSheetDialogFragment {

    /**
     * Set in onCreateDialog and used by onStart and the close button.
     */
    public BottomSheetBehavior sheetBehavior;

    /**
     * The system re-creates the sheet through this constructor; the tariff comes back from the
     * arguments.
     */
    public TariffSheetDialog() {
    }

    /**
     * The tariff is also put into the arguments so it survives re-creation through the no-argument
     * constructor.
     */
    public TariffSheetDialog(Tariff tariff) {
        this.tariff = tariff;
        Bundle arguments = new Bundle();
        arguments.putParcelable("tariff", tariff);
        setArguments(arguments);
    }

    /**
     * Overwritten in onCreateDialog from the arguments, so both constructors end up with the same
     * value.
     */
    public Tariff tariff;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetTariff;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the sheet reopens collapsed each time the fragment starts again.
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // requireArguments throws IllegalStateException if no arguments were set.
        tariff = requireArguments().getParcelable("tariff");
        View root = View.inflate(getContext(), R.layout.fragment_tariff_dialog, null);

        dialog.setContentView(root);

        // After setContentView, the material library's sheet container carries this id.
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior.from(bottomSheet);

        // Let the sheet take the full screen height
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)(getContext())).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Full display height in pixels. The cast above requires the context to be an Activity.
        int height = displayMetrics.heightPixels;
        if (layoutParams != null) {
            layoutParams.height = height;
        }
        bottomSheet.setLayoutParams(layoutParams);

        AppBarLayout appBarLayout = root.findViewById(R.id.appBar);

        // Color.parseColor throws IllegalArgumentException unless the tariff color is a parsable
        // string such as "#RRGGBB".
        appBarLayout.setBackgroundColor(Color.parseColor(tariff.getColor()));

        CenteredToolbar toolbar = root.findViewById(R.id.toolbar);
        // For a tariff named Basic, the title is the tariff string followed by "Basic" in double
        // quotes.
        toolbar.setTitle(getResources().getString(R.string.tariff) + " \"" + tariff.getName() + "\"");
        toolbar.getCenteredTitleTextView().setTextColor(getResources().getColor(R.color.gmm_white));

        // A start price of 0 hides the unlock line, although its text is still filled in below.
        root.findViewById(R.id.tariffUnlockText).setVisibility(tariff.getStart_price() == 0 ? View.GONE : View.VISIBLE);
        ((TextView)(root.findViewById(R.id.tariffUnlockText))).setText(UtilsKt.formatDecimal(tariff.getStart_price()) + getResources().getString(R.string.currency) + " - " + getResources().getString(R.string.unlock));
        ((TextView)(root.findViewById(R.id.tariffMinuteText))).setText(UtilsKt.formatDecimal(tariff.getRent_price()) + getResources().getString(R.string.currency) + "/" + (tariff.getPeriodicity() == 1f ? "" : (UtilsKt.formatDecimal(tariff.getPeriodicity()) + " ")) + getResources().getString(R.string.minutes_details) + " - " + getResources().getString(R.string.trip));

        // A periodicity of 1 gives "price currency/minutes - trip". A periodicity of 5 writes "5 "
        // before minutes, and if minute pricing is enabled it adds a second line with the price
        // after that period.
        if (tariff.getPeriodicity() != 1f && tariff.isMinutePriceEnabled()) {
            ((TextView)(root.findViewById(R.id.tariffMinuteText))).setText(((TextView)(root.findViewById(R.id.tariffMinuteText))).getText().toString() + "\n" + getString(R.string.rent_history_more_than, UtilsKt.formatDecimal(tariff.getPeriodicity()), UtilsKt.formatDecimal(tariff.getMinute_price())));
        }

        ((TextView)(root.findViewById(R.id.tariffBookingText))).setText(UtilsKt.formatDecimal(tariff.getBooking_price()) + getResources().getString(R.string.currency) + "/" + getResources().getString(R.string.minutes_details) + " - " + getResources().getString(R.string.book_history_more_than) + " " + UtilsKt.formatDecimal(tariff.getBooking_free_minutes()) + " " + UtilsKt.pluralizeRu(getResources().getString(R.string.minute_main_parent), getResources().getString(R.string.minute_one_ending_parent), getResources().getString(R.string.minute_two_more_ending_parent), getResources().getString(R.string.minute_else_ending_parent), tariff.getBooking_free_minutes()));
        ((TextView)(root.findViewById(R.id.tariffPauseText))).setText(UtilsKt.formatDecimal(tariff.getWait_price()) + getResources().getString(R.string.currency) + "/" + getResources().getString(R.string.minutes_details) + " - " + getResources().getString(R.string.waiting_small));
        ((TextView)(root.findViewById(R.id.tariffDescriptionText))).setText(tariff.getDescription());

        // The inflated root's parent is the sheet container, so this is the behavior attached to
        // that container.
        sheetBehavior = BottomSheetBehavior.from((View) root.getParent());
        // The library picks the peek height.
        sheetBehavior.setPeekHeight(BottomSheetBehavior.PEEK_HEIGHT_AUTO);

        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // A slide offset of 0 (collapsed) gives the app bar an alpha of 0.5, and an offset
                // of 0.5 gives 1.0.
                root.findViewById(R.id.appBar).setAlpha(0.5f + slideOffset);

                // Status bar fades in with the tariff color as the sheet slides up
                int alpha = (int) UtilsKt.mapLinear(0, 1, 0, 255, slideOffset);
                // Any negative result is raised to 0 before it becomes the status bar's alpha
                // byte.
                if (alpha < 0) alpha = 0;
                // The status bar is tinted only while the dialog and its window exist.
                if (getDialog() != null && getDialog().getWindow() != null)
                    getDialog().getWindow().setStatusBarColor(ColorUtils.setAlphaComponent(Color.parseColor(tariff.getColor()), alpha));
            }
        });

        root.findViewById(R.id.closeBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The behavior does not move to STATE_HIDDEN unless hideable is true, so that flag
                // is set first.
                sheetBehavior.setHideable(true);
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        return dialog;
    }
}
