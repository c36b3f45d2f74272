/*
 * Confirm action that ThirdAuthPromptConsumer wires to the yes button. It posts the third auth
 * message, moves the input field, sends the phone number to the code endpoint and watches for the
 * answer. The steps run in order: the message is stored as lastMessage and added to the chat, the
 * request is enqueued with a LoginCallback holding a fresh SingleLiveEvent, and
 * PhoneCheckResponseHandler then observes that event.
 */
package app.auth;

import android.widget.RelativeLayout;

import androidx.core.util.Consumer;

import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import app.util.UtilsKt;
import app.viewmodel.AuthViewModel;
import app.viewmodel.LoginCallback;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity;
import rf.poputi.Views.Auth.AuthActivity.AuthSendListener;

public final class AuthRequestConsumer implements Consumer {
    public final AuthSendListener listener;
    public final String phone;

    public AuthRequestConsumer(AuthSendListener authSendListener, String str) {
        this.listener = authSendListener;
        this.phone = str;
    }

    @Override
    public final void accept(Object obj) {
        AuthSendListener sendListener = this.listener;
        String phone = this.phone;
        AuthActivity activity = sendListener.activity;
        AuthMessage message = activity.lastMessage = new AuthMessage(activity.getResources()
                .getString(R.string.third_auth_message), true, UtilsKt.currentTimestamp(), null);
        activity.authViewModel.addMessage(message);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.inputField.getLayoutParams();
        // 12 dp is converted to pixels for the current density before it becomes the field's left
        // margin.
        layoutParams.leftMargin = UtilsKt.dpToPx(12.0F);
        activity.inputField.setLayoutParams(layoutParams);
        AuthViewModel viewModel = activity.authViewModel;
        SingleLiveEvent result = new SingleLiveEvent<>();
        ApiClient apiClient = ApiClient.INSTANCE;
        // the second part is the hash of the salted e-mail
        apiClient.api.sendPhoneCode(RequestBody.create(MediaType.parse("text/plain"), phone),
                RequestBody.create(MediaType.parse("text/plain"), apiClient.md5(phone + "SALT_PLACEHOLDER")))
                .enqueue(new LoginCallback(viewModel, result, phone));
        // The activity is the lifecycle owner, so the handler only receives the result while the
        // activity is active.
        result.observe(activity, new PhoneCheckResponseHandler(activity, phone));
    }
}
