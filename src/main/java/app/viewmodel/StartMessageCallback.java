package app.viewmodel;

import app.ui.SingleLiveEvent;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.StartMessage;

/**
 * No loading flag changes here. result gets the start message or the Throwable message.
 */
public class StartMessageCallback implements x.d<SimpleResponse<StartMessage>> {
    public final SingleLiveEvent result;

    public StartMessageCallback(AccountViewModel accountViewModel, SingleLiveEvent result) {
        this.result = result;
    }

    @Override
    public void b(x.b<SimpleResponse<StartMessage>> call, x.a0<SimpleResponse<StartMessage>> response) {
        result.j(response.b);
    }

    @Override
    public void a(x.b<SimpleResponse<StartMessage>> call, Throwable t) {
        result.j(new SimpleResponse<>(t.getMessage()));
    }
}
