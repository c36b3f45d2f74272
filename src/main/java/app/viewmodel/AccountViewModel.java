package app.viewmodel;

import android.os.Build;

import androidx.lifecycle.LiveData;

import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import j.p.p_2;
import j.p.x_2;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.User;
import shared.common.util.helpers.CommonUtils;
import app.util.UtilsKt;

public class AccountViewModel extends x_2 {
    public int page = 1;
    public p_2<Boolean> loading;
    public p_2<SimpleResponse<User>> userResult = new p_2<>();

    public LiveData<SimpleResponse> fetchAccountInfo() {
        SingleLiveEvent<SimpleResponse> result = new SingleLiveEvent<>();

        // result gets the response or the failure message. No loading flag changes for this call.
        ApiClient.INSTANCE.api.sendAccountInfo(CommonUtils.newBuilder("Bearer ").append(UtilsKt.getToken()).toString())
                .s(new x.d<SimpleResponse>() {
            @Override
            public void b(x.b<SimpleResponse> call, x.a0<SimpleResponse> response) {
                result.j(response.b);
            }

            @Override
            public void a(x.b<SimpleResponse> call, Throwable t) {
                result.j(new SimpleResponse<>(t.getMessage()));
            }
        });

        return result;
    }

    public void fetchUserProfile() {
        // loading gets false before userResult on both outcomes.
        loading.j(true);
        ApiClient.INSTANCE.api.getUserProfile("android", "2.42.0",
                CommonUtils.newBuilder("Bearer ").append(UtilsKt.getToken()).toString()).s(new x.d<SimpleResponse<User>>() {
            @Override
            public void a(x.b<SimpleResponse<User>> call, Throwable t) {
                loading.j(false);
                userResult.j(new SimpleResponse<>(t.getMessage()));
            }

            @Override
            public void b(x.b<SimpleResponse<User>> call, x.a0<SimpleResponse<User>> response) {
                loading.j(false);
                if (response.b.isSuccess()) {
                    String code = response.b.getData().getReferral_code();
                    // The referral code and report_mail flag are saved only on success, and before
                    // userResult gets the response, so observers already find them stored.
                    UtilsKt.getSettingsPrefs().edit().putString("PREF_CODE", code).apply();
                    boolean report = response.b.getData().isReport_mail();
                    UtilsKt.getSettingsPrefs().edit().putBoolean("SEND_RECEIPT", report).apply();
                }
                userResult.j(response.b);
            }
        });
    }

    public void sendDeviceInfo(String firebaseId) {
        // Combines OS release, manufacturer, model, app version and firebaseId on separate lines.
        // Any change in these makes the text differ from the stored copy.
        String deviceInfo = "Android OS : " + Build.VERSION.RELEASE + "\n" +
                "Device : " + Build.MANUFACTURER + "\n" +
                "Model : " + Build.MODEL + "\n" +
                "App Version : " + "Season 2 [2.42.0-rls]" + "\n" +
                firebaseId;

        // The text is sent only when it differs from the stored DEVICE_INFO. It is stored only
        // after a successful response, so a failed or rejected send is tried again on the next
        // call.
        if (UtilsKt.getDeviceInfo() == null || (UtilsKt.getDeviceInfo() != null && !deviceInfo.equals(UtilsKt.getDeviceInfo()))) {
            ApiClient.INSTANCE.api.sendDeviceInfo(CommonUtils.appendToken(CommonUtils.newBuilder("Bearer ")),
                    t.k0.d(t.c0.c("text/plain"), deviceInfo))
                    .s(new x.d<SimpleResponse>() {
                        @Override
                        public void b(x.b<SimpleResponse> call, x.a0<SimpleResponse> response) {
                            if (response.b.isSuccess())
                                UtilsKt.getSettingsPrefs().edit().putString("DEVICE_INFO", deviceInfo).apply();
                        }

                        // Failures store nothing, which leaves the next call to send again.
                        @Override
                        public void a(x.b<SimpleResponse> call, Throwable t) {

                        }
                    });
        }
    }

    public AccountViewModel() {
        new p_2<>();
        this.loading = new p_2<>();
    }

    public User getUser() {
        // Null while no user response has arrived.
        return userResult.d() != null ? userResult.d().getData() : null;
    }
}
