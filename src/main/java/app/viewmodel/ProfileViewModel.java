/*
 * Sends profile edits through ApiClient.updateUser and reports the outcome on a new
 * SingleLiveEvent per call, with a loading flag raised while the request is in flight.
 */
package app.viewmodel;

import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.User;

public class ProfileViewModel extends ViewModel {
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();

    /**
     * The event receives the response body, or on failure a SimpleResponse holding only the
     * throwable's message. Each call returns a fresh event, so results of earlier edits are not
     * replayed to a new observer.
     */
    public SingleLiveEvent<SimpleResponse<User>> updateProfile(String firstName, String lastName,
                                                               String email, String height,
                                                               String weight, String birthDate,
                                                               String image, String sex,
                                                               Boolean reportMail) {
        // loading gets true, then the event is created. The callbacks below
        // pass false to the same flag.
        loading.setValue(true);
        SingleLiveEvent<SimpleResponse<User>> result = new SingleLiveEvent<>();

        ApiClient.INSTANCE.updateUser(firstName, lastName, email, height,
                weight, birthDate, null, sex, reportMail).enqueue(new Callback<SimpleResponse<User>>() {
            @Override
            public void onResponse(Call<SimpleResponse<User>> call, Response<SimpleResponse<User>> response) {
                // The event is posted before loading is lowered; both go through postValue, so
                // they reach the main thread in that order.
                result.postValue(response.body());
                loading.postValue(false);
            }

            @Override
            public void onFailure(Call<SimpleResponse<User>> call, Throwable t) {
                result.postValue(new SimpleResponse<>(t.getMessage()));
                loading.postValue(false);
            }
        });

        return result;
    }
}
