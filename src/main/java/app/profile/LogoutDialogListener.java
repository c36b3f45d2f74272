/*
 * Runs the logout request when the confirmation dialog's positive button is pressed. It marks the
 * shared AccountViewModel as loading and reports a logout analytics event. It then asks the server
 * to delete this device's push token, authorised with the saved user token, and routes the outcome
 * through a fresh SingleLiveEvent to LogoutResponseHandler.
 */
package app.profile;

import android.content.DialogInterface;

import app.analytics.AnalyticsEvent;
import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import app.util.UtilsKt;
import app.viewmodel.AccountViewModel;
import app.viewmodel.LoadingStateCallback;

public class LogoutDialogListener implements DialogInterface.OnClickListener {
    public final ProfileFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AccountViewModel viewModel = fragment.viewModel;
        SingleLiveEvent event = new SingleLiveEvent<>();
        viewModel.loading.postValue(Boolean.TRUE);
        ApiClient client = ApiClient.INSTANCE;
        client.analytics.reportEvent(AnalyticsEvent.logout);
        client.api.deleteFcmToken("Bearer " + UtilsKt.getUserToken()).enqueue(new LoadingStateCallback(viewModel, event));
        // Observing with the fragment's view lifecycle removes the observer when the view is
        // destroyed.
        event.observe(fragment.getViewLifecycleOwner(), new LogoutResponseHandler(this));
    }

    public LogoutDialogListener(ProfileFragment profileFragment) {
        this.fragment = profileFragment;
    }

}
