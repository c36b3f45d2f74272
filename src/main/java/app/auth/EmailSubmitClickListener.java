/*
 * Handles the send button once the auth dialogue asks for an email. A non-blank entry is echoed
 * into the message list and then either submitted with the stored phone, with the outcome observed
 * by AuthResultConsumer, or answered after a short delay by an incorrect-email message. Blank or
 * whitespace-only entries are ignored.
 */
package app.auth;

import android.os.Handler;
import android.view.View;

import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import app.util.UtilsKt;
import app.viewmodel.AuthViewModel;
import app.viewmodel.StringSaveCallback;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class EmailSubmitClickListener implements View.OnClickListener {
    public final AuthActivity activity;

    public EmailSubmitClickListener(AuthActivity authActivity) {
        this.activity = authActivity;
    }

    @Override
    public void onClick(View v) {
        if (!this.activity.inputField.getText().toString().trim().equals("")) {
            // false marks the echo as the user's own message, while the app's messages in this
            // flow pass true.
            this.activity.authViewModel.addMessage(new AuthMessage(this.activity.inputField.getText().toString(), false, UtilsKt.currentTimestamp(), null));
            if (UtilsKt.isValidEmail(this.activity.inputField.getText().toString())) {
                AuthActivity authActivity = this.activity;
                AuthViewModel viewModel = authActivity.authViewModel;
                String email = authActivity.inputField.getText().toString();
                SingleLiveEvent event = new SingleLiveEvent<>();
                ApiClient apiClient = ApiClient.INSTANCE;
                // Both the phone and the new email are sent, and StringSaveCallback
                // receives the new email.
                String phone = viewModel.phone;
                // the third part is a salted hash of the phone
                apiClient.api.sendEmailCode(RequestBody.create(MediaType.parse("text/plain"), phone), RequestBody.create(MediaType.parse("text/plain"), email),
                        RequestBody.create(MediaType.parse("text/plain"), apiClient.md5(phone + "SIGNATURE_SALT"))).enqueue(new StringSaveCallback(viewModel, email, event));
                event.observe(this.activity, new AuthResultConsumer(this));
                return;
            }
            // For invalid input the error reply is appended 350 ms later, but the field is cleared
            // at once, and only this path clears it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EmailSubmitClickListener.this.activity.authViewModel.appendMessage(new AuthMessage(EmailSubmitClickListener.this.activity.getResources().getString(R.string.incorrect_email), true, UtilsKt.currentTimestamp(), null));
                }
            }, 350);
            this.activity.inputField.setText("");
        }
    }
}
