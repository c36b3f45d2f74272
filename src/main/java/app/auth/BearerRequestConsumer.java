/*
 * Requests the agreement links with the saved user token as a bearer header and sends the answer
 * to AgreementLinksHandler. The value given to accept is ignored.
 */
package app.auth;

import androidx.core.util.Consumer;

import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import app.util.UtilsKt;
import app.viewmodel.AgreementLinksCallback;
import app.viewmodel.AuthViewModel;
import rf.poputi.Views.Auth.AuthActivity;

public final class BearerRequestConsumer implements Consumer {
    public final AuthActivity activity;

    public BearerRequestConsumer(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object before) {
        AuthActivity activity = this.activity;
        AuthViewModel viewModel = activity.authViewModel;
        // Each call gets a fresh event, so this request has its own observer, bound to the
        // activity's lifecycle.
        SingleLiveEvent event = new SingleLiveEvent<>();
        ApiClient.INSTANCE.api.getAgreements("Bearer " + UtilsKt.getUserToken()).enqueue(new AgreementLinksCallback(viewModel, event));
        event.observe(activity, new AgreementLinksHandler(activity));
    }
}
