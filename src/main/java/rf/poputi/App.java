/*
 * Application subclass that publishes itself as a static instance, so code without a Context can
 * read string resources, share an image or send text to the server. onCreate starts analytics,
 * installs emoji support, sets up the cache and applies the saved night mode. sendText retries
 * until the server accepts the text, and only then stores it.
 */
package rf.poputi;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import androidx.appcompat.app.AppCompatActivity;

import rf.poputi.Data.Models.SimpleResponse;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import app.AppCache;
import app.api.ApiClient;
import app.util.UtilsKt;

public class App extends Application {
    public static App instance;

    {
        // An instance initializer runs during construction, so instance is set before onCreate and
        // before any static helper here can use it.
        instance = this;
    }

    public AppCompatActivity currentActivity = null;

    public static String getResString(int id) {
        return instance.getString(id);
    }

    /**
     * Posts text as a plain-text body with a Bearer header built from the stored user token. A
     * non-success status, a body that reports failure or a network error each start a new attempt
     * with the same text, with no cap on attempts. Each failure stores null and a success stores
     * text.
     */
    public static void sendText(String text) {
        ApiClient.INSTANCE.api.updateFcmToken(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString(), RequestBody.create(MediaType.parse("text/plain"), text)).enqueue(new retrofit2.Callback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                String token = text;
                if (!response.isSuccessful() || !response.body().isSuccess()) {
                    sendText(text);
                    token = null;
                }
                UtilsKt.saveFcmToken(token);
            }

            @Override
            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                Log.d("rf.poputi", t.getMessage());
                sendText(text);
                UtilsKt.saveFcmToken(null);
            }
        });
    }

    public static void shareImage(String title, int res, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        // The chooser is started from the application context, not from an activity, so Android
        // needs FLAG_ACTIVITY_NEW_TASK here and again on the chooser intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, title);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // res is a string resource id used as the chooser title.
        instance.startActivity(Intent.createChooser(intent, getResString(res)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getResString(R.string.yax_key)).withCrashReporting(false).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);

        // Register the emoji categories and build the emoji lookup pattern
        EmojiManager.install(new GoogleEmojiProvider());

        AppCache.init();
        AppCache.preload();
        AppCache.restore();

        // Applies the stored night-mode choice during startup.
        UtilsKt.applyNightMode(UtilsKt.isNightVisionEnabled());
    }

    public interface Callback {
        void onResult(String from, String message);
    }
}
