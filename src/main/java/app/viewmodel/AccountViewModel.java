/*
 * Holds the signed-in user's account state and sends account requests, each with a "Bearer "
 * header built from the stored user token. fetchUserProfile raises loading, and its callback
 * lowers it again. On success the callback also saves the referral code and receipt flag to the
 * settings prefs, then posts the body to userResult, which getUser reads back. acceptAgreements
 * and getStartMessage return a new SingleLiveEvent per call, filled by the response body or by a
 * SimpleResponse carrying the failure message. sendDeviceInfo uploads a device summary only when
 * it differs from the copy saved after the last successful upload.
 */
package app.viewmodel;

import android.os.Build;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.StartMessage;
import rf.poputi.Data.Models.User;
import app.util.UtilsKt;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountViewModel extends ViewModel {
    public int page = 1;
    /**
     * Created in the constructor rather than at declaration; fetchUserProfile posts true before
     * its request and false in both of its callbacks.
     */
    public MutableLiveData<Boolean> loading;
    /**
     * Latest profile outcome, success or failure alike; getUser reads the data of whatever was
     * posted here last.
     */
    public MutableLiveData<SimpleResponse<User>> userResult = new MutableLiveData<>();

    /**
     * Each call makes its own event, so an observer sees only this request's answer. On failure
     * the event gets a SimpleResponse built from the throwable's message.
     */
    public LiveData<SimpleResponse> acceptAgreements() {
        SingleLiveEvent<SimpleResponse> result = new SingleLiveEvent<>();

        ApiClient.INSTANCE.api.acceptAgreements(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString())
                .enqueue(new Callback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                // Retrofit leaves body() null for a non-2xx status, so the event can receive null
                // here.
                result.postValue(response.body());
            }

            @Override
            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                result.postValue(new SimpleResponse<>(t.getMessage()));
            }
        });

        return result;
    }

    public void fetchUserProfile() {
        loading.postValue(true);
        ApiClient.INSTANCE.api.getClient("android", "2.42.0",
                new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString()).enqueue(new Callback<SimpleResponse<User>>() {
            @Override
            public void onFailure(Call<SimpleResponse<User>> call, Throwable t) {
                loading.postValue(false);
                userResult.postValue(new SimpleResponse<>(t.getMessage()));
            }

            @Override
            public void onResponse(Call<SimpleResponse<User>> call, Response<SimpleResponse<User>> response) {
                loading.postValue(false);
                // The two prefs keys change only when the body reports success. They are written
                // before userResult is posted, so observers of the new profile already find
                // PREF_CODE and SEND_RECEIPT updated.
                if (response.body().isSuccess()) {
                    String code = response.body().getData().getReferral_code();
                    UtilsKt.getSettingsPrefs().edit().putString("PREF_CODE", code).apply();
                    boolean report = response.body().getData().isReport_mail();
                    UtilsKt.getSettingsPrefs().edit().putBoolean("SEND_RECEIPT", report).apply();
                }
                // Posted whether or not isSuccess held, so observers have to check it themselves.
                userResult.postValue(response.body());
            }
        });
    }

    /**
     * Builds one multi-line text from the OS release, manufacturer, model, a fixed app version
     * label and the id passed in, which ends up on the last line.
     */
    public void sendDeviceInfo(String firebaseId) {
        String deviceInfo = "Android OS : " + Build.VERSION.RELEASE + "\n" +
                "Device : " + Build.MANUFACTURER + "\n" +
                "Model : " + Build.MODEL + "\n" +
                "App Version : " + "Season 2 [2.42.0-rls]" + "\n" +
                firebaseId;

        // Uploads when nothing is saved yet or the saved text differs; an identical summary skips
        // the request entirely.
        if (UtilsKt.getDeviceInfo() == null || (UtilsKt.getDeviceInfo() != null && !deviceInfo.equals(UtilsKt.getDeviceInfo()))) {
            ApiClient.INSTANCE.api.updateClientInfo(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString(),
                    RequestBody.create(MediaType.parse("text/plain"), deviceInfo))
                    .enqueue(new Callback<SimpleResponse>() {
                        @Override
                        public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                            // DEVICE_INFO is saved only after the server reports success, so after
                            // any other outcome the next call compares against the old copy and
                            // uploads again.
                            if (response.body().isSuccess())
                                UtilsKt.getSettingsPrefs().edit().putString("DEVICE_INFO", deviceInfo).apply();
                        }

                        @Override
                        public void onFailure(Call<SimpleResponse> call, Throwable t) {

                        }
                    });
        }
    }

    /**
     * GET /api/start_message. The event gets the response or the failure message; no loading flag
     * changes for this call.
     */
    public SingleLiveEvent<SimpleResponse<StartMessage>> getStartMessage() {
        SingleLiveEvent<SimpleResponse<StartMessage>> result = new SingleLiveEvent<>();
        // StartMessageCallback posts either the body or the failure message into result.
        ApiClient.INSTANCE.api.getStartMessage(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString())
                .enqueue(new StartMessageCallback(this, result));
        return result;
    }

    /**
     * Reloads the profile (after a rent ends the balance and bonuses change); userResult gets the
     * new user.
     */
    public void refresh() {
        fetchUserProfile();
    }

    /**
     * loading must exist before fetchUserProfile posts to it, which is why it is assigned here.
     */
    public AccountViewModel() {
        new MutableLiveData<>();
        this.loading = new MutableLiveData<>();
    }

    /**
     * Returns null until userResult holds a value. Values arrive through postValue, so a call made
     * right after fetchUserProfile still sees the previous result.
     */
    public User getUser() {
        return userResult.getValue() != null ? userResult.getValue().getData() : null;
    }
}
