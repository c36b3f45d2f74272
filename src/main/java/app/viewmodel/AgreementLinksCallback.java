/*
 * Passes the agreement-links reply to a single-use event. A reply posts its body as is; a failure
 * posts an error response built from the exception message.
 */
package app.viewmodel;

import app.ui.SingleLiveEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rf.poputi.Data.Models.AgreementLinks;
import rf.poputi.Data.Models.SimpleResponse;

public class AgreementLinksCallback implements Callback<SimpleResponse<AgreementLinks>> {

    public final SingleLiveEvent<SimpleResponse<AgreementLinks>> result;

    public AgreementLinksCallback(AuthViewModel viewModel, SingleLiveEvent<SimpleResponse<AgreementLinks>> result) {
        this.result = result;
    }

    @Override
    public void onResponse(Call<SimpleResponse<AgreementLinks>> call, Response<SimpleResponse<AgreementLinks>> response) {
        // postValue delivers the value on the main thread later. A reply without a body, such as a
        // non-2xx answer, posts null.
        result.postValue(response.body());
    }

    @Override
    public void onFailure(Call<SimpleResponse<AgreementLinks>> call, Throwable t) {
        // The error response is built from the exception message, which may itself be null.
        result.postValue(new SimpleResponse<AgreementLinks>(t.getMessage()));
    }
}
