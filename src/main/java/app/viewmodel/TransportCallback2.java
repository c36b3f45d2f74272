package app.viewmodel;

import app.ui.SingleLiveEvent;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Transport;

/**
 * Sends the transport response, or a message-only SimpleResponse from the Throwable, to result. In
 * both cases it then passes false to the view model's loading.
 */
public class TransportCallback2 implements x.d<SimpleResponse<Transport>> {
    public final UnlockViewModel viewModel;
    public final SingleLiveEvent result;

    public TransportCallback2(UnlockViewModel viewModel, SingleLiveEvent result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void b(x.b<SimpleResponse<Transport>> call, x.a0<SimpleResponse<Transport>> response) {
        result.j(response.b);
        viewModel.loading.j(false);
    }

    @Override
    public void a(x.b<SimpleResponse<Transport>> call, Throwable t) {
        result.j(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.j(false);
    }
}
