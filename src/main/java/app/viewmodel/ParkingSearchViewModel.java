/*
 * Looks up a single parking by id and starts a trip from a station and rack. Each action is one
 * Retrofit request whose reply goes to a fresh one-shot event returned to the caller. Both
 * requests share the loading flag, which is set when a request starts and cleared by the inline
 * callback for parkings and by TripCallback for trips. Callers receive the events only as
 * read-only LiveData.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import app.util.UtilsKt;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Trip;

public class ParkingSearchViewModel extends ViewModel {
    /**
     * This flag is shared by loadParking and createTrip, so it turns false as soon as either
     * request ends.
     */
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public LiveData<SimpleResponse<Parking>> loadParking(String id) {
        // A new event per call keeps one lookup's reply from reaching observers of another.
        final SingleLiveEvent<SimpleResponse<Parking>> result = new SingleLiveEvent<>();
        loading.postValue(true);
        // The callback posts the result first and then clears the loading flag, on both success
        // and failure.
        ApiClient.INSTANCE.getParking(id).enqueue(new Callback<SimpleResponse<Parking>>() {
            @Override
            public void onResponse(Call<SimpleResponse<Parking>> call, Response<SimpleResponse<Parking>> response) {
                result.postValue(response.body());
                loading.postValue(false);
            }

            @Override
            public void onFailure(Call<SimpleResponse<Parking>> call, Throwable t) {
                result.postValue(new SimpleResponse<>(t.getMessage()));
                loading.postValue(false);
            }
        });
        return result;
    }

    /**
     * Starts a trip from a station code's rack (POST /api/trip/station); the reply carries the
     * trip.
     */
    public LiveData<SimpleResponse<Trip>> createTrip(String station, String rack) {
        final SingleLiveEvent<SimpleResponse<Trip>> result = new SingleLiveEvent<>();
        loading.postValue(true);
        // Unlike loadParking, this call carries the user's bearer token; the station and rack are
        // sent as text/plain bodies.
        ApiClient.INSTANCE.api.setTripStation("Bearer " + UtilsKt.getUserToken(),
                RequestBody.create(MediaType.parse("text/plain"), station),
                RequestBody.create(MediaType.parse("text/plain"), rack)).enqueue(new TripCallback(this, result));
        // TripCallback fills this event later and resets the loading flag on this view model.
        return result;
    }
}
