package app.viewmodel;

import com.google.android.libraries.maps.model.LatLng;

import java.util.HashMap;

import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import app.analytics.AnalyticsEvent;
import j.p.p_2;
import j.p.x_2;
import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;
import shared.common.util.helpers.CommonUtils;

public class UnlockViewModel extends x_2 {
    public p_2<Boolean> loading = new p_2<>();
    public p_2<LoadingReason> loadingReason = new p_2<>();

    /**
     * Starts a trip from a scanned code and transport id. The returned event gets one
     * SimpleResponse, built from the Throwable message when the call fails.
     */
    public SingleLiveEvent<SimpleResponse<Trip>> unlockTrip(String qrCode, int transportId, LatLng location) {
        // The unlocking reason goes out with true and five extra texts. Both outcomes later send
        // the same reason id with false and null.
        loadingReason.j(new LoadingReason(R.string.unlocking, true, new int[]{
                R.string.unlocking_1,
                R.string.unlocking_2,
                R.string.unlocking_3,
                R.string.unlocking_4,
                R.string.unlocking_5}));

        SingleLiveEvent<SimpleResponse<Trip>> result = new SingleLiveEvent<>();
        ApiClient apiClient = ApiClient.INSTANCE;
        // The location parts are only sent when a location is known
        HashMap<String, t.k0> locationParts = new HashMap<>();
        if (location != null) {
            // A latitude of 55.75 is sent as the text part "55.75". Longitude is formatted the
            // same way.
            locationParts.put("lat", t.k0.d(t.c0.c("text/plain"), String.valueOf(location.latitude)));
            locationParts.put("lng", t.k0.d(t.c0.c("text/plain"), String.valueOf(location.longitude)));
        }
        // The startTrip event is reported before the request, so it is counted whether or not the
        // unlock succeeds.
        apiClient.analytics.report(AnalyticsEvent.startTrip);
        apiClient.api.startTrip(CommonUtils.appendToken(CommonUtils.newBuilder("Bearer ")),
                t.k0.d(t.c0.c("text/plain"), qrCode),
                t.k0.d(t.c0.c("text/plain"), String.valueOf(transportId)), locationParts).s(new x.d<SimpleResponse<Trip>>() {
            @Override
            public void b(x.b<SimpleResponse<Trip>> call, x.a0<SimpleResponse<Trip>> response) {
                result.j(response.b);
                loadingReason.j(new LoadingReason(R.string.unlocking, false, null));
            }

            @Override
            public void a(x.b<SimpleResponse<Trip>> call, Throwable t) {
                // The failure message becomes the response, so observers handle one type for both
                // outcomes.
                result.j(new SimpleResponse<>(t.getMessage()));
                loadingReason.j(new LoadingReason(R.string.unlocking, false, null));
            }
        });

        return result;
    }
}
