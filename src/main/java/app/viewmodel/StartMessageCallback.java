/*
 * Forwards the start-message response to the caller's SingleLiveEvent: the body as received, or a
 * SimpleResponse with the throwable's message on failure. The AccountViewModel argument is not
 * stored, so no account state changes.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.StartMessage;

public class StartMessageCallback implements Callback<SimpleResponse<StartMessage>> {
    public final SingleLiveEvent result;

    public StartMessageCallback(AccountViewModel accountViewModel, SingleLiveEvent result) {
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<StartMessage>> call, Response<SimpleResponse<StartMessage>> response) {
        result.postValue(response.body());
    }

    @Override
    public void onFailure(Call<SimpleResponse<StartMessage>> call, Throwable t) {
        result.postValue(new SimpleResponse<>(t.getMessage()));
    }
}
