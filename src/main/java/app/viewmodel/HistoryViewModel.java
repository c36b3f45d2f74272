/*
 * Loads trip history page by page and toggles a trip's favorite status, each request carrying a
 * Bearer header and reporting an analytics event first. loadHistory posts each page's response to
 * historyResult. It keeps the first successful page's data in cachedHistory and advances page
 * while that cached data holds trips. setFavorite returns a new SingleLiveEvent per call; in both
 * methods every callback posts false to loading.
 */
package app.viewmodel;

import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsReporter;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.TripWrapper;
import app.util.UtilsKt;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryViewModel extends ViewModel {
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Next page index; starts at 0 and changes only on loadHistory's success path.
     */
    public int page = 0;
    public MutableLiveData<SimpleResponse<TripWrapper>> historyResult;
    /**
     * Filled once, from the first successful response, and never replaced here, so later pages
     * leave it as it is.
     */
    public TripWrapper cachedHistory;

    public SingleLiveEvent<SimpleResponse> setFavorite(long id, boolean addToFavorite) {
        // setValue rather than postValue, so this must run on the main thread; the flag is already
        // true when the method returns.
        loading.setValue(true);
        SingleLiveEvent<SimpleResponse> result = new SingleLiveEvent<>();
        ApiClient apiClient = ApiClient.INSTANCE;
        AnalyticsReporter analytics = apiClient.analytics;
        // The analytics event is reported before the request, so it counts even when the request
        // later fails.
        if (addToFavorite) {
            analytics.reportEvent(AnalyticsEvent.addToFavorite);
        } else {
            analytics.reportEvent(AnalyticsEvent.removeFromFavorite);
        }

        // The id and the flag go as plain-text parts; for example id 42 with addToFavorite true
        // sends "42" and "1", and false sends "0".
        apiClient.api.setTripFavorite(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString(),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(id)),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(addToFavorite ? 1 : 0))).enqueue(new Callback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                result.postValue(response.body());
                loading.postValue(false);
            }

            @Override
            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                result.postValue(new SimpleResponse<>(t.getMessage()));
                loading.postValue(false);
            }
        });

        return result;
    }

    /**
     * Only the first page (page 0) passes true to loading. Later pages load without it, yet
     * every outcome passes false.
     */
    public void loadHistory(int pageNumber, int favorite) {
        if (pageNumber == 0)
            loading.postValue(true);

        ApiClient apiClient = ApiClient.INSTANCE;
        apiClient.analytics.reportEvent(AnalyticsEvent.historyTrip);
        apiClient.api.getHistory(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString(), pageNumber, favorite)
                .enqueue(new Callback<SimpleResponse<TripWrapper>>() {
            @Override
            public void onFailure(Call<SimpleResponse<TripWrapper>> call, Throwable t) {
                historyResult.postValue(new SimpleResponse<>(t.getMessage()));
                loading.postValue(false);
            }

            @Override
            public void onResponse(Call<SimpleResponse<TripWrapper>> call, Response<SimpleResponse<TripWrapper>> response) {
                if (response.body().isSuccess()) {
                    // Only the first successful response fills the cache; later pages still reach
                    // historyResult.
                    if (cachedHistory == null)
                        cachedHistory = response.body().getData();

                    // The check reads the cached first page, not the page just loaded. If that
                    // first page had trips, every successful load adds one to page (0, 1, 2, …);
                    // if it had none, page stays put.
                    if (cachedHistory.getTrips().size() > 0)
                        page++;
                }

                historyResult.postValue(response.body());
                loading.postValue(false);
            }
        });
    }
}
