/*
 * Builds a full-height bottom sheet that shows a debt amount read from the fragment arguments. It
 * offers two debounced actions: opening support, or opening the bank cards screen with the amount
 * as the `"is_debt"` extra. `onCreateDialog` inflates the content, sizes the sheet, fills in the
 * texts and stores the sheet behavior. The slide callback fades the app bar and the status bar as
 * the sheet moves. The behavior field is set in `onCreateDialog` and used later by `onStart` and
 * the show listener.
 */
package app.debt;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.vanniktech.emoji.EmojiButton;

import app.util.UtilsKt;

import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;
import rf.poputi.Views.BankCards.BankCardsActivity;
import rf.poputi.Views.Support.SupportActivity;

import app.ui.DebouncedClickListener;

/**
 * Bottom sheet showing an outstanding debt. It offers support or payment, and the amount is passed
 * in through the constructor and kept in the arguments, so a recreated sheet has it too.
 */
public class DebtDialogFragment extends BottomSheetDialogFragment {

    /**
     * Assigned in `onCreateDialog`, which the dialog-fragment lifecycle runs before `onStart` uses
     * it.
     */
    public BottomSheetBehavior behavior;
    public float amount;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Requires arguments with `"amount"`. Without a bundle, `getArguments()` returns null and
        // this throws.
        amount = getArguments().getFloat("amount");
        final View contentView = View.inflate(getContext(), R.layout.fragment_debt_dialog, null);
        dialog.setContentView(contentView);

        // Get the bottom sheet view
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior.from(bottomSheet);

        // Set the height of the bottom sheet
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        // The sheet is made as tall as the display in pixels. When the layout params are null, no
        // height is applied.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;

        if (layoutParams != null) {
            layoutParams.height = height;
        }
        bottomSheet.setLayoutParams(layoutParams);

        CenteredToolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.debt_at_first);
        toolbar.getCenteredTitleTextView().setTextColor(getResources().getColor(R.color.gmm_white));

        EmojiButton supportBtn = contentView.findViewById(R.id.supportBtn);
        supportBtn.setText(getResources().getText(R.string.support_btn_debt));

        TextView priceText = contentView.findViewById(R.id.debtPriceText);
        priceText.setText(UtilsKt.formatDecimal(amount) + getResources().getString(R.string.currency));

        Button payBtn = contentView.findViewById(R.id.payBtn);
        payBtn.setText(getResources().getString(R.string.pay) + " " + UtilsKt.formatDecimal(amount) + getResources().getString(R.string.currency));

        // The behavior comes from the content's parent container, the sheet hosting the inflated
        // layout.
        behavior = BottomSheetBehavior.from((View) contentView.getParent());
        behavior.setPeekHeight(BottomSheetBehavior.PEEK_HEIGHT_AUTO);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Slide offset is 0 when collapsed and 1 when expanded, so the app bar alpha runs
                // from 0.5 up. At offset -0.5, below the collapsed height, it reaches 0.
                float alphaF = slideOffset + 0.5f;
                contentView.findViewById(R.id.appBar).setAlpha(alphaF);
                int alpha = (int) UtilsKt.mapLinear(0f, 1f, 0f, 255f, slideOffset);
                // The offset goes negative when the sheet is dragged below its collapsed height.
                // Clamping keeps the alpha component from going below zero.
                if (alpha < 0) {
                    alpha = 0;
                }
                getDialog().getWindow().setStatusBarColor(ColorUtils.setAlphaComponent(getResources().getColor(R.color.colorAccent), alpha));
            }
        });


        contentView.findViewById(R.id.supportBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                startActivity(new Intent(getContext(), SupportActivity.class));
            }
        });

        contentView.findViewById(R.id.payBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The amount is passed as a float extra under `"is_debt"`.
                startActivity(new Intent(getContext(), BankCardsActivity.class).putExtra("is_debt", amount));
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Expands the sheet once the dialog is shown.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }

    /**
     * Keeping the amount in the arguments lets `onCreateDialog` read it. A recreated fragment gets
     * the arguments back even though the framework uses the no-argument constructor.
     */
    public DebtDialogFragment(float amount) {
        Bundle args = new Bundle();
        args.putFloat("amount", amount);
        setArguments(args);
    }

    /**
     * Needed by the framework when it recreates the fragment. It sets no arguments itself.
     */
    public DebtDialogFragment() {
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetTariff;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Collapses the sheet every time the fragment starts, including returns from the support
        // or cards screens.
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
