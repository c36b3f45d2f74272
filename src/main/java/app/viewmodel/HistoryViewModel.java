package app.viewmodel;

import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsReporter;
import j.p.p_2;
import j.p.x_2;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.TripWrapper;
import shared.common.util.helpers.CommonUtils;
import app.util.UtilsKt;

public class HistoryViewModel extends x_2 {
    public p_2<Boolean> loading = new p_2<>();
    public int page = 0;
    public p_2<SimpleResponse<TripWrapper>> historyResult;
    public TripWrapper cachedHistory;

    /**
     * Reports add or remove before sending. The flag goes as "1" or "0" and the id as decimal
     * text, e.g. id 42 as "42".
     */
    public SingleLiveEvent<SimpleResponse> setFavorite(long id, boolean addToFavorite) {
        SingleLiveEvent<SimpleResponse> result = CommonUtils.startLoading(loading, true);
        ApiClient apiClient = ApiClient.INSTANCE;
        AnalyticsReporter analytics = apiClient.analytics;
        if (addToFavorite) {
            analytics.report(AnalyticsEvent.addToFavorite);
        } else {
            analytics.report(AnalyticsEvent.removeFromFavorite);
        }

        apiClient.api.setFavorite(CommonUtils.appendToken(CommonUtils.newBuilder("Bearer ")),
                t.k0.d(t.c0.c("text/plain"), String.valueOf(id)),
                t.k0.d(t.c0.c("text/plain"), String.valueOf(addToFavorite ? 1 : 0))).s(new x.d<SimpleResponse>() {
            @Override
            public void b(x.b<SimpleResponse> call, x.a0<SimpleResponse> response) {
                result.j(response.b);
                loading.j(false);
            }

            @Override
            public void a(x.b<SimpleResponse> call, Throwable t) {
                result.j(new SimpleResponse<>(t.getMessage()));
                loading.j(false);
            }
        });

        return result;
    }

    /**
     * Only the first page (offset 0) passes true to loading. Later pages load without it, yet
     * every outcome passes false.
     */
    public void loadHistory(int offset, int limit) {
        if (offset == 0)
            loading.j(true);

        ApiClient apiClient = ApiClient.INSTANCE;
        apiClient.analytics.report(AnalyticsEvent.historyTrip);
        apiClient.api.getHistory(CommonUtils.newBuilder("Bearer ").append(UtilsKt.getToken()).toString(), offset, limit)
                .s(new x.d<SimpleResponse<TripWrapper>>() {
            @Override
            public void a(x.b<SimpleResponse<TripWrapper>> call, Throwable t) {
                historyResult.j(new SimpleResponse<>(t.getMessage()));
                loading.j(false);
            }

            @Override
            public void b(x.b<SimpleResponse<TripWrapper>> call, x.a0<SimpleResponse<TripWrapper>> response) {
                if (response.b.isSuccess()) {
                    // cachedHistory keeps the data of the first successful response only; later
                    // pages never replace it.
                    if (cachedHistory == null)
                        cachedHistory = response.b.getData();

                    // page grows by one on each successful response while that cached data has
                    // trips. For example, three successful loads with a non-empty first page give
                    // page 3.
                    if (cachedHistory.getTrips().size() > 0)
                        page++;
                }

                historyResult.j(response.b);
                loading.j(false);
            }
        });
    }
}
