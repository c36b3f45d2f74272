/*
 * Fetches the user's promocodes with the bearer token and publishes the reply, or an error
 * response, to the long-lived promocodes LiveData. Loading is raised before the request and
 * cleared after either outcome.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import app.api.ApiClient;
import app.util.UtilsKt;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.Promocode;
import rf.poputi.Data.Models.SimpleResponse;

public class PromocodeViewModel extends ViewModel {
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * This must be assigned before loadPromocodes runs, because this class only posts to it and
     * never creates it.
     */
    public MutableLiveData<SimpleResponse<List<Promocode>>> promocodes;

    public void loadPromocodes() {
        loading.postValue(true);
        ApiClient.INSTANCE.api.getPromocodes("Bearer " + UtilsKt.getUserToken()).enqueue(new Callback<SimpleResponse<List<Promocode>>>() {
            @Override
            public void onResponse(Call<SimpleResponse<List<Promocode>>> call, Response<SimpleResponse<List<Promocode>>> response) {
                // Each load replaces the whole value, so observers see only the latest list.
                promocodes.postValue(response.body());
                loading.postValue(false);
            }

            @Override
            public void onFailure(Call<SimpleResponse<List<Promocode>>> call, Throwable t) {
                // On failure, the value becomes a SimpleResponse carrying just the exception
                // message.
                promocodes.postValue(new SimpleResponse<>(t.getMessage()));
                loading.postValue(false);
            }
        });
    }
}
