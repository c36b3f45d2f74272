package app.viewmodel;

import app.ui.SingleLiveEvent;
import rf.poputi.Data.Models.SimpleResponse;

/**
 * Only forwards the outcome to result. The verification loading flag is left as it is on both
 * paths.
 */
public class ActionCallback implements x.d<SimpleResponse> {
    public final SingleLiveEvent result;

    public ActionCallback(VerificationViewModel viewModel, SingleLiveEvent result) {
        this.result = result;
    }

    @Override
    public void b(x.b<SimpleResponse> call, x.a0<SimpleResponse> response) {
        result.j(response.b);
    }

    @Override
    public void a(x.b<SimpleResponse> call, Throwable t) {
        result.j(new SimpleResponse<>(t.getMessage()));
    }
}
