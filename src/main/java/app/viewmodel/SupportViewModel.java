package app.viewmodel;

import java.util.List;

import app.api.ApiClient;
import app.analytics.AnalyticsEvent;
import j.p.p_2;
import j.p.x_2;
import rf.poputi.Data.Models.Message;
import rf.poputi.Data.Models.SimpleResponse;
import shared.common.util.helpers.CommonUtils;
import app.util.UtilsKt;

public class SupportViewModel extends x_2 {
    public p_2<Boolean> loading = new p_2<>();
    public p_2<SimpleResponse<List<Message>>> messages;

    /**
     * Loads support messages. loading gets true here, and each outcome changes loading only after
     * messages has been given its response.
     */
    public void loadSupport() {
        loading.j(true);

        ApiClient apiClient = ApiClient.INSTANCE;
        // The openSupport event is reported once per load, before the request is sent.
        apiClient.analytics.report(AnalyticsEvent.openSupport);
        apiClient.api.getSupportMessages(CommonUtils.newBuilder("Bearer ").append(UtilsKt.getToken()).toString())
                .s(new x.d<SimpleResponse<List<Message>>>() {
            @Override
            public void a(x.b<SimpleResponse<List<Message>>> call, Throwable t) {
                messages.j(new SimpleResponse<>(t.getMessage()));
                loading.k(false);
            }

            @Override
            public void b(x.b<SimpleResponse<List<Message>>> call, x.a0<SimpleResponse<List<Message>>> response) {
                messages.j(response.b);
                loading.k(false);
            }
        });
    }
}
