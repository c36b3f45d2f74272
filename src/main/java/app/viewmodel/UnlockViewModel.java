package app.viewmodel;

import com.google.android.libraries.maps.model.LatLng;

import java.util.HashMap;

import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import app.analytics.AnalyticsEvent;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import app.util.UtilsKt;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;

public class UnlockViewModel extends ViewModel {
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<LoadingReason> loadingReason = new MutableLiveData<>();

    /**
     * Starts a trip from a scanned code and transport id. The returned event gets one
     * SimpleResponse, built from the Throwable message when the call fails.
     */
    public SingleLiveEvent<SimpleResponse<Trip>> unlockTrip(String qrCode, int transportId, LatLng location) {
        // The unlocking reason goes out with true and five extra texts. Both outcomes later send
        // the same reason id with false and null.
        loadingReason.postValue(new LoadingReason(R.string.unlocking, true, new int[]{
                R.string.unlocking_1,
                R.string.unlocking_2,
                R.string.unlocking_3,
                R.string.unlocking_4,
                R.string.unlocking_5}));

        SingleLiveEvent<SimpleResponse<Trip>> result = new SingleLiveEvent<>();
        ApiClient apiClient = ApiClient.INSTANCE;
        // The location parts are only sent when a location is known
        HashMap<String, RequestBody> locationParts = new HashMap<>();
        if (location != null) {
            // A latitude of 55.75 is sent as the text part "55.75". Longitude is formatted the
            // same way.
            locationParts.put("lat", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(location.latitude)));
            locationParts.put("lng", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(location.longitude)));
        }
        // The startTrip event is reported before the request, so it is counted whether or not the
        // unlock succeeds.
        apiClient.analytics.report(AnalyticsEvent.startTrip);
        apiClient.api.startTrip(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString(),
                RequestBody.create(MediaType.parse("text/plain"), qrCode),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(transportId)), locationParts).enqueue(new Callback<SimpleResponse<Trip>>() {
            @Override
            public void onResponse(Call<SimpleResponse<Trip>> call, Response<SimpleResponse<Trip>> response) {
                result.postValue(response.body());
                loadingReason.postValue(new LoadingReason(R.string.unlocking, false, null));
            }

            @Override
            public void onFailure(Call<SimpleResponse<Trip>> call, Throwable t) {
                // The failure message becomes the response, so observers handle one type for both
                // outcomes.
                result.postValue(new SimpleResponse<>(t.getMessage()));
                loadingReason.postValue(new LoadingReason(R.string.unlocking, false, null));
            }
        });

        return result;
    }
}
