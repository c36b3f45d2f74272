package app.viewmodel;

import java.util.List;

import app.ui.SingleLiveEvent;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Transport;

/**
 * No loading flag changes here. result alone gets the transport list or the Throwable message.
 */
public class TransportListCallback implements x.d<SimpleResponse<List<Transport>>> {
    public final SingleLiveEvent result;

    public TransportListCallback(UnlockViewModel viewModel, SingleLiveEvent result) {
        this.result = result;
    }

    @Override
    public void b(x.b<SimpleResponse<List<Transport>>> call, x.a0<SimpleResponse<List<Transport>>> response) {
        result.j(response.b);
    }

    @Override
    public void a(x.b<SimpleResponse<List<Transport>>> call, Throwable t) {
        result.j(new SimpleResponse<>(t.getMessage()));
    }
}
