/*
 * Applies a chosen city: it stores the city on the shared view model, hides the city buttons and
 * posts the next prompt. That prompt's callback reveals the verification type buttons.
 * VerificationCityClickListener builds this listener as its message callback.
 */
package app.verification;

import android.view.View;

import androidx.core.util.Consumer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Data.Models.City;
import rf.poputi.R;
import rf.poputi.Views.Verification.VerificationActivity;

public final class VerificationCitySelectedListener implements Consumer {
    public final VerificationCityClickListener cityListener;
    public final City city;

    public VerificationCitySelectedListener(VerificationCityClickListener verificationCityClickListener, City city) {
        this.cityListener = verificationCityClickListener;
        this.city = city;
    }

    @Override
    public final void accept(Object obj) {
        VerificationActivity activity = cityListener.activity;
        activity.viewModel.city = city;
        // Hiding the cities first leaves no city button to tap again while the follow-up message
        // is pending.
        activity.citiesContainer.setVisibility(View.GONE);
        activity.postMessage(new AuthMessage(activity.getResources().getString(R.string.verification_message_4), true,
                UtilsKt.currentTimestamp(), new VerificationShowContainerListener(activity)), 500);
    }
}
