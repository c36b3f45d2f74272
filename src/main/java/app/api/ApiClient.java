package app.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import r.l.i_2;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsReporter;
import app.util.UtilsKt;

import rf.poputi.App;
import rf.poputi.Data.Models.City;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Transport;
import rf.poputi.Data.Models.Trip;
import rf.poputi.Data.Models.User;
import rf.poputi.R;
import rf.poputi.Views.Blocked.BlockedActivity;

import t.a0;
import t.b0;
import t.c0;
import t.d0;
import t.e0;
import t.f0;
import t.g0;
import t.k0;
import t.l0;
import t.n0;
import t.y_2;
import t.z_2;

import u.e;

import x.x_2;

/**
 * Holds the service proxy and an interceptor that adds Idempotency-Key headers and turns failed
 * responses into JSON bodies with status 200.
 */
public class ApiClient {

    public static final ApiClient INSTANCE = new ApiClient();
    public final AnalyticsReporter analytics = new AnalyticsReporter();
    /**
     * Maps a mapper's lookup key to a UUID. An entry lives until a response other than 449
     * arrives, so retries reuse the same UUID.
     */
    public final HashMap<String, String> idempotencyKeys = new HashMap<>();
    /**
     * Looked up with the exact request.b.j value, so each key must match it character for
     * character.
     */
    public final HashMap<String, j.c.a.c.a<g0, String>> keyMappers = new HashMap<>();
    public ApiService api;

    public ApiClient() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        e0.a okHttpClient = new e0.a();
        TimeUnit unit = TimeUnit.SECONDS;
        // Three timeouts of 40, 60 and 40 seconds.
        okHttpClient.x = t.q0.c.b("timeout", 40L, unit);
        okHttpClient.y = t.q0.c.b("timeout", 60L, unit);
        okHttpClient.z = t.q0.c.b("timeout", 40L, unit);

        // trip/start keys only by URL, so any two start calls share one pending key. trip/end keys
        // by body, so different trips get different keys.
        this.keyMappers.put("https://api.rideshare.example/api/trip/start", UrlKeyMapper.INSTANCE);
        this.keyMappers.put("https://api.rideshare.example/api/trip/end", new RequestKeyMapper(this));

        b0 interceptor = new b0() {
            @Override
            public l0 a(b0.a chain) {
                try {
                    ConnectivityManager connectivityManager = (ConnectivityManager) App.instance.getSystemService("connectivity");
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                    // NoInternetException is an IOException, so callers see a missing connection
                    // as a network failure.
                    if (App.instance == null || !isConnected) {
                        throw new NoInternetException();
                    }

                    t.q0.h.g gChain = (t.q0.h.g) chain;
                    g0 request = gChain.f;
                    String key;

                    // Only mapped URLs get a key. All other requests pass through unchanged, with
                    // key null.
                    if (ApiClient.this.keyMappers.get(request.b.j) != null) {
                        key = ApiClient.this.keyMappers.get(request.b.j).apply(request);
                        // An existing UUID is reused, so a repeated request carries the same
                        // Idempotency-Key.
                        if (ApiClient.this.idempotencyKeys.get(key) == null) {
                            ApiClient.this.idempotencyKeys.put(key, UUID.randomUUID().toString());
                        }

                        String idempotencyKey = ApiClient.this.idempotencyKeys.get(key);
                        if (idempotencyKey != null) {
                            // rebuild the request with the Idempotency-Key header
                            new LinkedHashMap<>();
                            a0 url = request.b;
                            String method = request.c_3;
                            k0 body = request.e_2;
                            Map tags;
                            if (request.f_2.isEmpty()) {
                                tags = new LinkedHashMap<>();
                            } else {
                                Map requestTags = request.f_2;
                                tags = new LinkedHashMap<>(requestTags);
                            }
                            z_2.a headersBuilder = request.d.c();
                            headersBuilder.a("Idempotency-Key", idempotencyKey);
                            if (url == null) {
                                throw new IllegalStateException("url == null");
                            }
                            z_2 headers = headersBuilder.c();
                            byte[] emptyBytes = t.q0.c.a_4;
                            Map immutableTags;
                            if (tags.isEmpty()) {
                                immutableTags = i_2.a;
                            } else {
                                immutableTags = Collections.unmodifiableMap(new LinkedHashMap<>(tags));
                            }
                            // The request is rebuilt rather than changed in place. Tags are copied
                            // into an unmodifiable map, or i_2.a when empty.
                            request = new g0(url, method, headers, body, immutableTags);
                        }
                    } else {
                        key = null;
                    }

                    l0 response;
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        response = gChain.b(request);
                    } catch (IOException e) {
                        Log.d("rf.poputi", String.valueOf(e.getMessage()));
                        // On an IOException the key stays in the map, so the next attempt sends
                        // the same UUID.
                        throw e;
                    }

                    // the key is kept for a retry while the server answers 449
                    if (key != null && response.d != 449) {
                        ApiClient.this.idempotencyKeys.remove(key);
                    }

                    // failed responses are replaced by a JSON error body with code 200
                    if (!response.c()) {
                        // success is the string "false", not a boolean. Each message ends with the
                        // status, e.g. "... - 500".
                        JSONObject msg = new JSONObject();
                        try {
                            msg.put("success", "false");
                            // 426 and 423 get their own messages. Every other failing status gets
                            // the generic one.
                            if (response.d != 426 && response.d != 423) {
                                msg.put("message", App.getResString(R.string.server_problem) + " - " + response.d);
                            }

                            if (response.d == 426) {
                                msg.put("message", App.getResString(R.string.update_problem) + " - " + response.d);
                            }
                            if (response.d == 423) {
                                msg.put("message", App.getResString(R.string.account_has_stopped) + " - " + response.d);

                                Activity mainActivity = App.instance.currentActivity;
                                if (mainActivity != null) {
                                    mainActivity.finishAffinity();
                                }

                                Intent i = new Intent(App.instance, BlockedActivity.class);
                                // NEW_TASK is required when starting from the application context.
                                // CLEAR_TASK leaves BlockedActivity alone in its task.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                App.instance.startActivity(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        c0 contentType = c0.c("application/json");
                        String stringBody = msg.toString();
                        Charset bodyCharset = r.t.a.a;
                        // A content type without a charset gets "; charset=utf-8" appended, and
                        // the body is encoded with r.t.a.a. Otherwise its own charset is used.
                        if (contentType != null) {
                            Pattern pattern = c0.d_3;

                            Charset charset = contentType.a((Charset) null);
                            if (charset == null) {
                                c0.a companion = c0.f;
                                contentType = c0.a.b(contentType + "; charset=utf-8");
                            } else {
                                bodyCharset = charset;
                            }
                        }

                        e buffer = new e();
                        buffer.g0(stringBody, 0, stringBody.length(), bodyCharset);
                        long byteCount = buffer.b_3;
                        n0 body = new n0(buffer, contentType, byteCount);

                        g0 originalRequest = response.a_4;
                        f0 protocol = response.b;
                        String message = response.c;
                        y_2 handshake = response.e;
                        z_2.a headersBuilder = response.f.c();
                        l0 networkResponse = response.h;
                        l0 cacheResponse = response.i;
                        l0 priorResponse = response.j;
                        long sentAt = response.k_3;
                        long receivedAt = response.l;
                        t.q0.g.c exchange = response.m;

                        if (originalRequest == null) {
                            throw new IllegalStateException("request == null");
                        }
                        if (protocol == null) {
                            throw new IllegalStateException("protocol == null");
                        }
                        if (message == null) {
                            throw new IllegalStateException("message == null");
                        }
                        z_2 headers = headersBuilder.c();
                        // Status 200 makes callers parse the JSON error instead of taking the HTTP
                        // failure path. The original headers are copied unchanged.
                        return new l0(originalRequest, protocol, message, 200, handshake, headers, body, networkResponse, cacheResponse, priorResponse, sentAt, receivedAt, exchange);
                    }

                    return response;
                } catch (Throwable t) {
                    // Rethrows checked exceptions from a method that cannot declare them.
                    throw sneakyThrow(t);
                }
            }

            // T is inferred as an unchecked type at the call site, so the compiler accepts the
            // throw. The method never returns.
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
                throw (T) t;
            }

        };
        okHttpClient.c_3.add(interceptor);

        x_2 platform = x_2.a;
        ArrayList converterFactories = new ArrayList();
        ArrayList adapterFactories = new ArrayList();

        String baseUrl = "https://api.rideshare.example";
        a0.a urlBuilder = new a0.a();
        urlBuilder.e((String) null, baseUrl);
        a0 url = urlBuilder.b();

        List<String> pathSegments = url.g_3;
        // The base URL must end in "/". A bare host parses to a single empty segment, so it
        // passes.
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            String error = "baseUrl must end in /: " + url;
            throw new IllegalArgumentException(error);
        }

        e0 client = new e0(okHttpClient);
        Objects.requireNonNull(gson, "gson == null");
        converterFactories.add(new x.h0.a.a(gson));
        Executor callbackExecutor = platform.b();

        ArrayList callAdapterFactories = new ArrayList(adapterFactories);
        callAdapterFactories.addAll(platform.a(callbackExecutor));
        int capacity = converterFactories.size() + 1;
        int totalCapacity = platform.d() + capacity;
        ArrayList allConverterFactories = new ArrayList(totalCapacity);
        // Order is kept: x.a first, the Gson factory next, platform factories last.
        allConverterFactories.add(new x.a());
        allConverterFactories.addAll(converterFactories);
        allConverterFactories.addAll(platform.c());

        List unmodifiableConverters = Collections.unmodifiableList(allConverterFactories);
        List unmodifiableAdapters = Collections.unmodifiableList(callAdapterFactories);

        x.c0 retrofit = new x.c0(client, url, unmodifiableConverters, unmodifiableAdapters, callbackExecutor, false);

        Class service = ApiService.class;

        // The service is built with Proxy.newProxyInstance, which accepts only interfaces.
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        if (service.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
        // When retrofit.g is set, every non-static method for which platform.f is false goes
        // through retrofit.b up front.
        if (retrofit.g) {
            for (Method method : service.getDeclaredMethods()) {
                if (!platform.f(method) && !Modifier.isStatic(method.getModifiers())) {
                    retrofit.b(method);
                }
            }
        }
        this.api = (ApiService) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service}, new x.b0(retrofit, service));
    }

    /**
     * With a non-blank path, the photo is downscaled, timestamped and rewritten in place before
     * upload. Otherwise the trip is ended without a photo part.
     */
    public x.b<SimpleResponse<Trip>> endTrip(long tripId, double lat, double lng, String path) {
        this.analytics.reportEvent(AnalyticsEvent.stopTrip);
        if (path != null && path.trim().length() != 0) {
            File file = new File(path);

            try {
                // The image is decoded within 1366 x 1366.
                Bitmap bitmap = UtilsKt.decodeSampledBitmap(file.getPath(), 1366, 1366);

                addTimestamp(bitmap);
                // Overwrites the source file as a JPEG at quality 70. If any step throws, the
                // error is logged and the file is uploaded as it stands.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, new FileOutputStream(file));
            } catch (Throwable e) {
                Log.e("ERROR", "Error compressing file." + e.toString());
                e.printStackTrace();
            }

            // The file part is built only after compression, so it points at the rewritten file.
            k0 fileBody = k0.c(c0.c("multipart/form-data"), file);

            return this.api.endTripWithPart("Bearer " + UtilsKt.getUserToken(),
                    k0.d(c0.c("text/plain"), String.valueOf(tripId)),
                    k0.d(c0.c("text/plain"), String.valueOf(lat)),
                    k0.d(c0.c("text/plain"), String.valueOf(lng)),
                    d0.c.a("photo", file.getName(), fileBody));
        }
        return this.api.endTrip("Bearer " + UtilsKt.getUserToken(),
                k0.d(c0.c("text/plain"), String.valueOf(tripId)),
                k0.d(c0.c("text/plain"), String.valueOf(lat)),
                k0.d(c0.c("text/plain"), String.valueOf(lng)));
    }

    /**
     * Stamps the current local time near the top-left corner. Canvas needs a mutable bitmap.
     */
    public static void addTimestamp(Bitmap bitmap) {
        String timestamp = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(Calendar.getInstance().getTime());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTextSize(35.0F);
        paint.setColor(-16776961);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, (Paint) null);
        canvas.drawText(timestamp, 20.0F, paint.measureText("yY") + 15.0F, paint);
    }

    /**
     * Returns lowercase hex, 32 characters for MD5, or "" if the digest or encoding is
     * unavailable.
     */
    public final String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            byte[] messageDigest = digest.digest(s.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < messageDigest.length; ++i) {
                // Adding 256 forces three hex digits, and substring(1, 3) keeps two with a leading
                // zero: 0x0A gives 266 = "10a", which becomes "0a".
                hexString.append(Integer.toHexString(256 + (messageDigest[i] & 255)).substring(1, 3));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ignored) {
            return "";
        }
    }

    /**
     * The token is read on each call and sent with a "Bearer " prefix.
     */
    public x.b<SimpleResponse<List<Transport>>> getTransports() {
        final ApiService api = this.api;
        String token = "Bearer " + UtilsKt.getUserToken();
        return api.getActiveTransports(token);
    }

    public x.b<SimpleResponse<City[]>> getCities() {
        final ApiService api = this.api;
        String token = "Bearer " + UtilsKt.getUserToken();
        return api.getCities(token);
    }

    public x.b<SimpleResponse<List<Parking>>> getParkings() {
        final ApiService api = this.api;
        String token = "Bearer " + UtilsKt.getUserToken();
        return api.getParkings(token);
    }

    public x.b<SimpleResponse<Transport>> getTransport(String id) {
        final ApiService api = this.api;
        String token = "Bearer " + UtilsKt.getUserToken();
        return api.getTransport(id, token);
    }

    public x.b<SimpleResponse<Parking>> getParking(String id) {
        final ApiService api = this.api;
        String token = "Bearer " + UtilsKt.getUserToken();
        return api.getTransportParking(id, token);
    }

    /**
     * Only non-null fields are sent, under server names: surname, growth, sex_id, birthday, and
     * report_mail as 1 or 0.
     */
    public x.b<SimpleResponse<User>> updateUser(String firstName, String lastName, String email, String height, String weight, String birthDate, String image, String sex, Boolean notificationsAgree) {
        // dd.MM.yyyy is sent as yyyy-MM-dd
        if (birthDate != null && birthDate.contains(".") && birthDate.length() >= 10) {
            String[] date = birthDate.split("\\.");
            if (date.length != 0) {
                // "05.03.1990" becomes "1990-03-05".
                birthDate = date[2] + "-" + date[1] + "-" + date[0];
            }
        } else {
            // A birth date without a dot, or shorter than 10 characters, is not sent.
            birthDate = null;
        }

        HashMap<String, k0> parts = new HashMap<>();

        k0 bodyPart;
        c0 mediaType;

        if (firstName != null) {
            mediaType = c0.c("text/plain");
            bodyPart = k0.d(mediaType, firstName);
            parts.put("name", bodyPart);
        }

        if (lastName != null) {
            mediaType = c0.c("text/plain");
            bodyPart = k0.d(mediaType, lastName);
            parts.put("surname", bodyPart);
        }

        if (email != null) {
            mediaType = c0.c("text/plain");
            bodyPart = k0.d(mediaType, email);
            parts.put("email", bodyPart);
        }

        if (height != null) {
            mediaType = c0.c("text/plain");
            bodyPart = k0.d(mediaType, height);
            parts.put("growth", bodyPart);
        }

        if (weight != null) {
            mediaType = c0.c("text/plain");
            bodyPart = k0.d(mediaType, weight);
            parts.put("weight", bodyPart);
        }

        if (birthDate != null) {
            mediaType = c0.c("text/plain");
            bodyPart = k0.d(mediaType, birthDate);
            parts.put("birthday", bodyPart);
        }

        if (sex != null) {
            mediaType = c0.c("text/plain");
            bodyPart = k0.d(mediaType, sex);
            parts.put("sex_id", bodyPart);
        }

        if (notificationsAgree != null) {
            mediaType = c0.c("text/plain");
            bodyPart = k0.d(mediaType, String.valueOf(notificationsAgree ? 1 : 0));
            parts.put("report_mail", bodyPart);
        }

        final ApiService api_2 = this.api;

        // The image goes as the "photo" part without the resizing that endTrip applies.
        if (image != null) {
            File imageFile = new File(image);
            k0 imageK0 = k0.c(c0.c("multipart/form-data"), imageFile);
            return api_2.updateClientWithPart("Bearer " + UtilsKt.getUserToken(), parts, d0.c.a("photo", imageFile.getName(), imageK0));
        }
        return api_2.updateClient("Bearer " + UtilsKt.getUserToken(), parts);
    }

    public class NoInternetException extends IOException {
        @Override
        public String getMessage() {
            // The text is read from resources each time the message is asked for, so App.instance
            // must be set by then.
            return App.instance.getResources().getString(R.string.no_internet);
        }
    }

}
