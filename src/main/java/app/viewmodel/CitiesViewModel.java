package app.viewmodel;

import com.google.android.libraries.maps.model.LatLng;

import app.api.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.City;
import rf.poputi.Data.Models.SimpleResponse;

public class CitiesViewModel extends j.p.x_2 {
    public j.p.p_2<SimpleResponse<City[]>> cities;
    public j.p.p_2<Boolean> loading = new j.p.p_2<>();
    public LatLng location;

    /**
     * Loads cities once and caches the holder. While it is non-null, later calls return the same
     * holder and send no new request.
     */
    public j.p.p_2<SimpleResponse<City[]>> loadCities() {
        if (cities == null) {
            loading.j(true);
            cities = new j.p.p_2<>();
            ApiClient.INSTANCE.getCities().enqueue(new Callback<SimpleResponse<City[]>>() {
                @Override
                public void onResponse(Call<SimpleResponse<City[]>> call, Response<SimpleResponse<City[]>> response) {
                    if (response.body().isSuccess()) {
                        cities.k(response.body());
                    } else {
                        cities.k(new SimpleResponse<>(response.body().getErrors()));
                        // Dropping the holder after an error lets the next loadCities call request
                        // again. The old holder still receives the error before it is dropped.
                        cities = null;
                    }
                    loading.j(false);
                }

                @Override
                public void onFailure(Call<SimpleResponse<City[]>> call, Throwable t) {
                    cities.k(new SimpleResponse<>(t.getMessage()));
                    loading.j(false);
                    // Same reset as the error branch, so a transport failure can be retried.
                    cities = null;
                }
            });
        }
        return cities;
    }
}
