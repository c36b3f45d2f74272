/*
 * Turns a tap on a verification type button into a chat message that shows that button's label.
 * The message carries a VerificationTypeSelectedListener holding this listener and the tapped
 * type. That listener later maps the type to a role and continues the dialog.
 */
package app.verification;

import android.view.View;
import android.widget.Button;

import app.ui.DebouncedClickListener;
import app.viewmodel.VerificationViewModel;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Data.Models.Verification;
import rf.poputi.Views.Verification.VerificationActivity;

import app.util.UtilsKt;

public class VerificationTypeClickListener extends DebouncedClickListener {
    public final VerificationActivity activity;
    public final Button button;
    public final Verification verification;

    public VerificationTypeClickListener(VerificationActivity activity, Button button, Verification verification) {
        this.activity = activity;
        this.button = button;
        this.verification = verification;
    }

    @Override
    public void onSafeClick(View view) {
        VerificationViewModel viewModel = activity.viewModel;
        // The label comes from the button given at construction rather than from the clicked view.
        String text = button.getText().toString();
        String time = UtilsKt.currentTimestamp();
        VerificationTypeSelectedListener listener = new VerificationTypeSelectedListener(this, verification);
        viewModel.postMessage(new AuthMessage(text, false, time, listener));
    }
}
