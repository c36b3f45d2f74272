/*
 * Turns a tap on a city button into a chat message that shows that button's label. The message
 * carries a VerificationCitySelectedListener built for this click's city, and that listener does
 * the actual selection.
 */
package app.verification;

import android.view.View;
import android.widget.Button;

import app.ui.DebouncedClickListener;
import app.viewmodel.VerificationViewModel;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Data.Models.City;
import rf.poputi.Views.Verification.VerificationActivity;

import app.util.UtilsKt;

public class VerificationCityClickListener extends DebouncedClickListener {
    public final VerificationActivity activity;
    public final Button button;
    public final City city;

    public VerificationCityClickListener(VerificationActivity activity, Button button, City city) {
        this.activity = activity;
        this.button = button;
        this.city = city;
    }

    @Override
    public void onSafeClick(View view) {
        VerificationViewModel viewModel = activity.viewModel;
        // The label is read from the button given at construction, not from the clicked view
        // argument.
        String text = button.getText().toString();
        String time = UtilsKt.currentTimestamp();
        VerificationCitySelectedListener listener = new VerificationCitySelectedListener(this, city);
        viewModel.postMessage(new AuthMessage(text, false, time, listener));
    }
}
