/*
 * Loads the support message thread. loadSupport raises loading and reports an openSupport
 * analytics event, then fetches the messages with a Bearer header. The callback posts either the
 * list response or a SimpleResponse holding the failure message to messages, then lowers loading.
 */
package app.viewmodel;

import java.util.List;

import app.api.ApiClient;
import app.analytics.AnalyticsEvent;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import rf.poputi.Data.Models.Message;
import rf.poputi.Data.Models.SimpleResponse;
import app.util.UtilsKt;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupportViewModel extends ViewModel {
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<SimpleResponse<List<Message>>> messages;

    public void loadSupport() {
        // postValue, so the flag is set asynchronously and this method may be called from any
        // thread.
        loading.postValue(true);

        ApiClient apiClient = ApiClient.INSTANCE;
        apiClient.analytics.reportEvent(AnalyticsEvent.openSupport);
        apiClient.api.getMessages(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString())
                .enqueue(new Callback<SimpleResponse<List<Message>>>() {
            @Override
            public void onFailure(Call<SimpleResponse<List<Message>>> call, Throwable t) {
                messages.postValue(new SimpleResponse<>(t.getMessage()));
                // setValue works here because Retrofit on Android runs callbacks on the main
                // thread by default. The messages value is only queued, though, so observers may
                // see loading turn false before the new messages arrive.
                loading.setValue(false);
            }

            @Override
            public void onResponse(Call<SimpleResponse<List<Message>>> call, Response<SimpleResponse<List<Message>>> response) {
                messages.postValue(response.body());
                loading.setValue(false);
            }
        });
    }
}
