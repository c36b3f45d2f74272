/*
 * Posts the no-registration message and switches the auth screen from phone entry to email entry.
 * The action button is hidden, the input row is shown, and the field is set up for an email before
 * EmailSubmitClickListener takes over the send button.
 */
package app.auth;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.core.util.Consumer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity;

public final class NoRegistrationConsumer implements Consumer {
    public final AuthActivity activity;

    public NoRegistrationConsumer(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object before) {
        AuthActivity activity = this.activity;
        activity.authViewModel.addMessage(new AuthMessage(activity.getResources().getString(R.string.fifth_auth_no_registration_message), true, UtilsKt.currentTimestamp(), null));
        activity.actionButton.setVisibility(View.GONE);
        activity.inputContainer.setVisibility(View.VISIBLE);
        activity.inputField.setVisibility(View.VISIBLE);
        activity.sendButton.setVisibility(View.VISIBLE);
        // The country picker is detached from the field before the field is reused for email text.
        activity.countryPicker.deregisterCarrierNumberEditText();
        activity.inputField.setText("");
        activity.inputField.setHint(R.string.email_hint);
        // An empty filter array drops any input filters set on the field earlier.
        activity.inputField.setFilters(new InputFilter[0]);
        activity.inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        activity.inputField.setImeOptions(EditorInfo.IME_FLAG_FORCE_ASCII);
        // Both clears run before the new watcher is attached, so the watcher sees only what the
        // user types next, and send starts disabled.
        activity.inputField.setText("");
        activity.setSendEnabled(false);
        activity.inputField.addTextChangedListener(activity.inputWatcher = new AuthInputWatcher(activity));
        activity.sendButton.setOnClickListener(new EmailSubmitClickListener(activity));
    }
}
