/*
 * Loads the city list once and caches it in a LiveData that later calls return unchanged. A failed
 * load still delivers an error response to whoever holds the returned LiveData, then drops the
 * cache so that the next loadCities call starts a new request. The loading flag is raised when a
 * request starts and cleared when it ends.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.libraries.maps.model.LatLng;

import app.api.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.City;
import rf.poputi.Data.Models.SimpleResponse;

public class CitiesViewModel extends ViewModel {
    public MutableLiveData<SimpleResponse<City[]>> cities;
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public LatLng location;

    public MutableLiveData<SimpleResponse<City[]>> loadCities() {
        // A request is sent only on the first call, or on the first call after a failure;
        // otherwise the cached LiveData is returned as is.
        if (cities == null) {
            loading.postValue(true);
            cities = new MutableLiveData<>();
            ApiClient.INSTANCE.getCities().enqueue(new Callback<SimpleResponse<City[]>>() {
                @Override
                public void onResponse(Call<SimpleResponse<City[]>> call, Response<SimpleResponse<City[]>> response) {
                    if (response.body().isSuccess()) {
                        // setValue is used here, which LiveData allows only on the main thread.
                        cities.setValue(response.body());
                    } else {
                        cities.setValue(new SimpleResponse<>(response.body().getErrors()));
                        // The error goes out through the old LiveData before the field is nulled,
                        // so current observers still see it.
                        cities = null;
                    }
                    loading.postValue(false);
                }

                @Override
                public void onFailure(Call<SimpleResponse<City[]>> call, Throwable t) {
                    cities.setValue(new SimpleResponse<>(t.getMessage()));
                    loading.postValue(false);
                    // Nulling the field after the error lets the next loadCities call retry with a
                    // fresh LiveData.
                    cities = null;
                }
            });
        }
        return cities;
    }
}
