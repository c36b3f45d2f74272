/*
 * Keeps the auth activity's send button in step with its input field. After every edit, sending is
 * enabled only when the field's full text passes UtilsKt.isValidEmail, and disabled otherwise.
 */
package app.auth;

import android.text.Editable;
import android.text.TextWatcher;

import app.util.UtilsKt;
import rf.poputi.Views.Auth.AuthActivity;

public class AuthInputWatcher implements TextWatcher {
    public final AuthActivity activity;

    @Override
    public void afterTextChanged(Editable editable) {
        // The whole field text is checked, not just the changed span, so a paste or deletion is
        // judged from scratch.
        if (UtilsKt.isValidEmail(this.activity.inputField.getText().toString())) {
            this.activity.setSendEnabled(true);
        } else {
            this.activity.setSendEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public AuthInputWatcher(AuthActivity authActivity) {
        this.activity = authActivity;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
