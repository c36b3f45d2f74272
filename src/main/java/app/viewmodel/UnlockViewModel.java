/*
 * Drives the trip lifecycle against the API: unlocking a vehicle, pausing and resuming, ending a
 * booking or trip, and listing or looking up transports. Each call returns a new SingleLiveEvent
 * for that one request. The unlock, pause, booking and trip-end calls first post a LoadingReason
 * with true: a string resource plus optional step texts. The unlock, pause and trip-end paths
 * later post the same resource with false once the result is delivered. Most calls also report an
 * analytics event before enqueuing.
 */
package app.viewmodel;

import com.google.android.libraries.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;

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
import rf.poputi.Data.Models.Booking;
import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Transport;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;

public class UnlockViewModel extends ViewModel {
    /**
     * Raised in this class only by getTransportByCode.
     */
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Shared by every long-running action, so a later action's reason overwrites an earlier one;
     * each completion posts its own resource id with false.
     */
    public MutableLiveData<LoadingReason> loadingReason = new MutableLiveData<>();

    /**
     * Starts a trip from a scanned code for the given transport id; location may be null. The
     * raised reason carries the five unlocking step texts, while completion posts unlocking with
     * false and no steps.
     */
    public SingleLiveEvent<SimpleResponse<Trip>> unlockTrip(String qrCode, int transportId, LatLng location) {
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
        // With a null location the map stays empty rather than null, so startTrip always receives
        // a map.
        if (location != null) {
            locationParts.put("lat", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(location.latitude)));
            locationParts.put("lng", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(location.longitude)));
        }
        // Reported before enqueue, so the event counts even when the request later fails.
        apiClient.analytics.reportEvent(AnalyticsEvent.startTrip);
        apiClient.api.startTrip(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString(),
                RequestBody.create(MediaType.parse("text/plain"), qrCode),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(transportId)), locationParts).enqueue(new Callback<SimpleResponse<Trip>>() {
            @Override
            public void onResponse(Call<SimpleResponse<Trip>> call, Response<SimpleResponse<Trip>> response) {
                // Result first, then the lowered reason, the same order the pause and trip-end
                // callbacks use.
                result.postValue(response.body());
                loadingReason.postValue(new LoadingReason(R.string.unlocking, false, null));
            }

            @Override
            public void onFailure(Call<SimpleResponse<Trip>> call, Throwable t) {
                result.postValue(new SimpleResponse<>(t.getMessage()));
                loadingReason.postValue(new LoadingReason(R.string.unlocking, false, null));
            }
        });

        return result;
    }

    /**
     * Pauses the trip (POST /api/waiting/start). The starting_pause reason shows until
     * StartPauseCallback hands the waiting trip to the returned event.
     */
    public SingleLiveEvent<SimpleResponse<Trip>> startPause(long tripId) {
        loadingReason.postValue(new LoadingReason(R.string.starting_pause, true, null));
        SingleLiveEvent<SimpleResponse<Trip>> result = new SingleLiveEvent<>();
        ApiClient apiClient = ApiClient.INSTANCE;
        apiClient.analytics.reportEvent(AnalyticsEvent.startWaiting);
        // Same "Bearer " plus token header as the StringBuilder form used elsewhere, here built by
        // concatenation.
        apiClient.api.startWaiting("Bearer " + UtilsKt.getUserToken(),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(tripId))).enqueue(new StartPauseCallback(this, result));
        return result;
    }

    /**
     * Ends the pause (POST /api/waiting/end); EndPauseCallback delivers the running trip.
     */
    public SingleLiveEvent<SimpleResponse<Trip>> endPause(long tripId) {
        loadingReason.postValue(new LoadingReason(R.string.ending_pause, true, null));
        SingleLiveEvent<SimpleResponse<Trip>> result = new SingleLiveEvent<>();
        ApiClient apiClient = ApiClient.INSTANCE;
        apiClient.analytics.reportEvent(AnalyticsEvent.stopWaiting);
        apiClient.api.endWaiting("Bearer " + UtilsKt.getUserToken(),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(tripId))).enqueue(new EndPauseCallback(this, result));
        return result;
    }

    /**
     * Cancels the booking (POST /api/booking/end); EndBookingCallback delivers the ended booking.
     */
    public SingleLiveEvent<SimpleResponse<Booking>> endBooking(long bookingId) {
        // ending_book is raised with no step list.
        loadingReason.postValue(new LoadingReason(R.string.ending_book, true, null));
        SingleLiveEvent<SimpleResponse<Booking>> result = new SingleLiveEvent<>();
        ApiClient apiClient = ApiClient.INSTANCE;
        apiClient.analytics.reportEvent(AnalyticsEvent.stopBooking);
        apiClient.api.endBooking("Bearer " + UtilsKt.getUserToken(),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(bookingId))).enqueue(new EndBookingCallback(this, result));
        return result;
    }

    /**
     * Ends the trip at the given location (POST /api/trip/end). A non-blank photo path sends the
     * photo along, as ApiClient.endTrip does; null ends the trip without one.
     */
    public SingleLiveEvent<SimpleResponse<Trip>> endTrip(long tripId, LatLng location, String photoPath) {
        // A non-null photo path gives four step texts starting at ending_trip_1; null gives three
        // starting at ending_trip_2. Only null picks the shorter list, so an empty path still gets
        // four.
        loadingReason.postValue(new LoadingReason(R.string.ending_trip, true, photoPath != null
                ? new int[]{R.string.ending_trip_1, R.string.ending_trip_2, R.string.ending_trip_3, R.string.ending_trip_4}
                : new int[]{R.string.ending_trip_2, R.string.ending_trip_3, R.string.ending_trip_4}));
        SingleLiveEvent<SimpleResponse<Trip>> result = new SingleLiveEvent<>();
        // location must be non-null here because its latitude and longitude are read directly,
        // unlike unlockTrip, which accepts null.
        ApiClient.INSTANCE.endTrip(tripId, location.latitude, location.longitude, photoPath).enqueue(new EndTripCallback(this, result));
        return result;
    }

    /**
     * The user's active transports with their bookings and trips (GET /api/active). The loading
     * flag is left alone.
     */
    public SingleLiveEvent<SimpleResponse<List<Transport>>> getTransports() {
        SingleLiveEvent<SimpleResponse<List<Transport>>> result = new SingleLiveEvent<>();
        ApiClient apiClient = ApiClient.INSTANCE;
        apiClient.analytics.reportEvent(AnalyticsEvent.activeTrip);
        // TransportListCallback only forwards the result, so the event is the single output of
        // this request.
        apiClient.getTransports().enqueue(new TransportListCallback(this, result));
        return result;
    }

    /**
     * Looks a scanned serial up (GET /api/transport/{serial}). Loading is raised until
     * TransportLookupCallback answers.
     */
    public SingleLiveEvent<SimpleResponse<Transport>> getTransportByCode(String serial) {
        loading.postValue(true);
        SingleLiveEvent<SimpleResponse<Transport>> result = new SingleLiveEvent<>();
        ApiClient.INSTANCE.getTransport(serial).enqueue(new TransportLookupCallback(this, result));
        return result;
    }
}
