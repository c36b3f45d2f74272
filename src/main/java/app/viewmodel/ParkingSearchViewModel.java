package app.viewmodel;

import androidx.lifecycle.LiveData;

import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;

public class ParkingSearchViewModel extends j.p.x_2 {
    public j.p.p_2<Boolean> loading = new j.p.p_2<>();

    /**
     * Each call creates a new event and sends a new request. Nothing is cached, so repeating an id
     * queries the server again.
     */
    public LiveData<SimpleResponse<Parking>> loadParking(String id) {
        // final so the anonymous callback can capture it.
        final SingleLiveEvent<SimpleResponse<Parking>> result = new SingleLiveEvent<>();
        loading.j(true);
        ApiClient.INSTANCE.getParking(id).enqueue(new Callback<SimpleResponse<Parking>>() {
            @Override
            public void onResponse(Call<SimpleResponse<Parking>> call, Response<SimpleResponse<Parking>> response) {
                result.j(response.body());
                loading.j(false);
            }

            @Override
            public void onFailure(Call<SimpleResponse<Parking>> call, Throwable t) {
                result.j(new SimpleResponse<>(t.getMessage()));
                loading.j(false);
            }
        });
        return result;
    }
}
