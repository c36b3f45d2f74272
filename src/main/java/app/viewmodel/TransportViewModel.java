/*
 * Holds the currently shown transport and sends a beep request for its booking. The beep method
 * reads the booking from the cached transport, reports an analytics event, and then sends the
 * booking id with the user's bearer token. It returns a one-shot event that receives the reply or
 * an error response. The transport must be set before beep is called, because it is dereferenced
 * without a null check.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.analytics.AnalyticsEvent;
import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import app.util.UtilsKt;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Transport;

public class TransportViewModel extends ViewModel {
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<LoadingReason> loadingReason = new MutableLiveData<>();
    /**
     * Set by TransportCallback after a successful reply, and read by beep to find the booking.
     */
    public Transport transport;
    public long lastTimestamp = 0;

    public SingleLiveEvent<SimpleResponse> beep() {
        final SingleLiveEvent<SimpleResponse> result = new SingleLiveEvent<>();
        // Without a booking there is nothing to beep; the result is never set.
        if (transport.getBooking() == null) {
            // Only this early exit touches the loading flag; the request path below leaves it
            // unchanged.
            loading.postValue(false);
            return result;
        }
        ApiClient client = ApiClient.INSTANCE;
        long bookingId = transport.getBooking().getBooking_id();
        // The analytics event is reported before the request is sent, so it is counted even if the
        // request fails.
        client.analytics.reportEvent(AnalyticsEvent.beepBooking);
        // The booking id is sent as its decimal string in a text/plain body; for example, 42
        // becomes "42".
        client.api.beepBooking("Bearer " + UtilsKt.getUserToken(),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(bookingId))).enqueue(new Callback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                // The reply is posted without any change to loading or loadingReason.
                result.postValue(response.body());
            }

            @Override
            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                result.postValue(new SimpleResponse<>(t.getMessage()));
            }
        });
        return result;
    }
}
