package app.auth;

import android.text.InputFilter;

import androidx.core.util.Consumer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity;

/**
 * Switches the chat screen from the action button to free text entry for an email address.
 */
public final class NoRegistrationConsumer implements Consumer {
    public final AuthActivity activity;

    public NoRegistrationConsumer(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object before) {
        AuthActivity activity = this.activity;
        activity.authViewModel.addMessage(new AuthMessage(activity.getResources().getString(R.string.fifth_auth_no_registration_message), true, UtilsKt.currentTimestamp(), null));
        activity.actionButton.setVisibility(8);
        activity.inputContainer.setVisibility(0);
        activity.inputField.setVisibility(0);
        activity.sendButton.setVisibility(0);
        activity.countryPicker.deregisterCarrierNumberEditText();
        activity.inputField.setText("");
        activity.inputField.setHint(R.string.email_hint);
        // An empty filter array drops any filters the field already had.
        activity.inputField.setFilters(new InputFilter[0]);
        // 33 is a text field (1) with the email-address variation (32); MIN_VALUE below is
        // IME_FLAG_FORCE_ASCII.
        activity.inputField.setInputType(33);
        activity.inputField.setImeOptions(Integer.MIN_VALUE);
        activity.inputField.setText("");
        // Send starts disabled while the field is empty.
        activity.setSendEnabled(false);
        activity.inputField.addTextChangedListener(activity.inputWatcher = new AuthInputWatcher(activity));
        activity.sendButton.setOnClickListener(new EmailSubmitClickListener(activity));
    }
}
