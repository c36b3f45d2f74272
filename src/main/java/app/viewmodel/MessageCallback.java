/*
 * Retrofit callback that posts a support message reply, or a SimpleResponse made from the
 * failure's message, to a one-shot result event. It leaves any loading state alone.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.Message;
import rf.poputi.Data.Models.SimpleResponse;

public class MessageCallback implements Callback<SimpleResponse<Message>> {
    public final SingleLiveEvent<SimpleResponse<Message>> result;

    public MessageCallback(SupportViewModel viewModel, SingleLiveEvent<SimpleResponse<Message>> result) {
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<Message>> call, Response<SimpleResponse<Message>> response) {
        // The reply body is forwarded unchanged through postValue.
        result.postValue(response.body());
    }

    @Override
    public void onFailure(Call<SimpleResponse<Message>> call, Throwable t) {
        // The exception message is wrapped so that observers handle failures through the same
        // SimpleResponse type.
        result.postValue(new SimpleResponse<>(t.getMessage()));
    }
}
