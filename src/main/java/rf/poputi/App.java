package rf.poputi;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import j.b.c.k_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

import k.m.a.a;
import k.m.a.h.c.e;
import k.m.a.h.c.f;
import k.m.a.h.c.g;
import k.m.a.h.c.h_2;

import rf.poputi.Data.Models.SimpleResponse;

import t.c0;
import t.k0;

import x.a0;
import x.b;
import x.d;

import app.AppCache;
import app.api.ApiClient;
import app.util.UtilsKt;
import k.c.a.a.CommonUtils;

/**
 * Holds the one Application object so the static helpers below can reach a Context.
 */
public class App extends Application {
    public static App instance;

    {
        instance = this;
    }

    public k_2 api = null;

    /**
     * Throws a NullPointerException if called before the Application object is created.
     */
    public static String getResString(int id) {
        return instance.getString(id);
    }

    /**
     * Posts the text as a plain-text body with a bearer header. On an unsuccessful response or a
     * network error, the saved token is cleared and the same text is sent again, until a send
     * succeeds.
     */
    public static void sendText(String text) {
        ApiClient.INSTANCE.api.sendFcmToken(CommonUtils.authHeader(CommonUtils.withPrefix("Bearer ")), k0.d(c0.c("text/plain"), text)).s(new d<SimpleResponse>() {
            @Override
            public void b(b<SimpleResponse> call, a0<SimpleResponse> response) {
                String token = text;
                // Both the HTTP status and the body's own success flag must pass before the text
                // is saved as the token.
                if (!response.a() || !response.b.isSuccess()) {
                    sendText(text);
                    token = null;
                }
                UtilsKt.saveFcmToken(token);
            }

            @Override
            public void a(b<SimpleResponse> call, Throwable t) {
                Log.d("rf.poputi", t.getMessage());
                sendText(text);
                UtilsKt.saveFcmToken(null);
            }
        });
    }

    /**
     * Opens a chooser to share a PNG. The image URI goes in EXTRA_STREAM, and res is the string
     * resource used as the chooser title.
     */
    public static void shareImage(String title, int res, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        // Starting an activity from the Application context, not an Activity, requires NEW_TASK.
        // The chooser intent below needs the flag too.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the receiving app read the image URI without holding its own permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, title);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        instance.startActivity(Intent.createChooser(intent, getResString(res)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getResString(R.string.yax_key)).withCrashReporting(false).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);

        // Register the emoji categories and build the emoji lookup pattern
        k.m.a.h.b provider = new k.m.a.h.b();
        a manager = a.e;
        manager.b = new k.m.a.g.c[]{
                new f(),
                new k.m.a.h.c.b(),
                new k.m.a.h.c.d(),
                new k.m.a.h.c.a(),
                new h_2(),
                new e(),
                new g(),
                new k.m.a.h.c.c()
        };
        // Cleared before registering so a repeated run does not keep entries from an earlier
        // category set.
        manager.a_4.clear();
        manager.d = provider instanceof k.m.a.c ? (k.m.a.c) provider : a.g;
        ArrayList unicodes = new ArrayList<>(3000);
        int categoryCount = manager.b.length;
        for (int categoryIndex = 0; categoryIndex < categoryCount; categoryIndex++) {
            k.m.a.g.b[] emojis = a.e.b[categoryIndex].a();
            // A category that returns null stops startup rather than being skipped.
            if (emojis == null) {
                throw new IllegalArgumentException("emojies == null");
            }
            for (k.m.a.g.b emoji : emojis) {
                String unicode = emoji.a_4;
                ArrayList variants = new ArrayList<>(emoji.c);
                // Each base emoji and each of its variants is keyed by its own code string in the
                // lookup map.
                a.e.a_4.put(unicode, emoji);
                unicodes.add(unicode);
                for (int variantIndex = 0; variantIndex < variants.size(); variantIndex++) {
                    k.m.a.g.b variant = (k.m.a.g.b) variants.get(variantIndex);
                    String variantUnicode = variant.a_4;
                    a.e.a_4.put(variantUnicode, variant);
                    unicodes.add(variantUnicode);
                }
            }
        }
        // The pattern below needs at least one code. Without one, deleteCharAt would get index -1.
        if (unicodes.isEmpty()) {
            throw new IllegalArgumentException("Your EmojiProvider must at least have one category with at least one emoji.");
        }
        // Alternation takes the first alternative that matches, so this sort order decides which
        // code wins when one is a prefix of another.
        Collections.sort(unicodes, a.f);
        StringBuilder patternBuilder = new StringBuilder(12000);
        int size = unicodes.size();
        for (int i = 0; i < size; i++) {
            // Quoting keeps regex metacharacters inside emoji sequences literal.
            patternBuilder.append(Pattern.quote((String) unicodes.get(i)));
            patternBuilder.append('|');
        }
        // Drops the trailing '|'. For codes "A" and "B" the result is "\QA\E|\QB\E".
        String regex = patternBuilder.deleteCharAt(patternBuilder.length() - 1).toString();
        a.e.c = Pattern.compile(regex);
        Pattern.compile("(" + regex + ")+");

        AppCache.init();
        AppCache.preload();
        AppCache.restore();

        UtilsKt.setDefaultNightMode2(UtilsKt.isNightVisionEnabled());
    }

    public interface Callback {
        void onResult(String from, String message);
    }
}
