package app.viewmodel;

import app.ui.SingleLiveEvent;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.VerificationWrapper;

/**
 * result gets the verification response or the Throwable message. VerificationViewModel.loading
 * then gets false, whichever way the call ends.
 */
public class VerificationCallback implements x.d<SimpleResponse<VerificationWrapper>> {
    public final VerificationViewModel viewModel;
    public final SingleLiveEvent result;

    public VerificationCallback(VerificationViewModel viewModel, SingleLiveEvent result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void b(x.b<SimpleResponse<VerificationWrapper>> call, x.a0<SimpleResponse<VerificationWrapper>> response) {
        result.j(response.b);
        viewModel.loading.j(false);
    }

    @Override
    public void a(x.b<SimpleResponse<VerificationWrapper>> call, Throwable t) {
        result.j(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.j(false);
    }
}
