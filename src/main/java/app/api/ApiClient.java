/*
 * Wraps a Retrofit ApiService built over an OkHttp client whose interceptor checks connectivity,
 * attaches an Idempotency-Key header to trip start and trip end requests, and rewrites every
 * non-successful HTTP response into a code-200 JSON body with success "false" and a localized
 * message. For the two trip URLs, a mapper in keyMappers turns the request into a lookup key, and
 * idempotencyKeys holds one UUID per key until a response other than 449 arrives. The public
 * methods prefix the stored user token with "Bearer " and build text/plain multipart parts.
 * endTrip and updateUser can also attach a "photo" file part, and endTrip first stamps and
 * recompresses that photo.
 */
package app.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.arch.core.util.Function;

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

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Eagerly created shared instance; the constructor is still public, so each further instance
     * builds its own OkHttp client and its own key maps.
     */
    public static final ApiClient INSTANCE = new ApiClient();
    public final AnalyticsReporter analytics = new AnalyticsReporter();
    /**
     * Maps a mapper key to the UUID sent as Idempotency-Key; it is a concurrent map because the
     * interceptor runs on OkHttp's worker threads, where several calls can add and remove keys at
     * the same time.
     */
    public final ConcurrentHashMap<String, String> idempotencyKeys = new ConcurrentHashMap<>();
    /**
     * Looked up with the exact request.url().toString() value, so each key must match it
     * character for character.
     */
    public final HashMap<String, Function<Request, String>> keyMappers = new HashMap<>();
    /**
     * Assigned once at the end of the constructor, after the interceptor and the base URL are set
     * up.
     */
    public ApiService api;
    public final String baseUrl;

    public ApiClient() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Timeouts are in seconds: 40 to connect, 60 to read and 40 to write.
        okHttpClient.connectTimeout(40L, unit);
        okHttpClient.readTimeout(60L, unit);
        okHttpClient.writeTimeout(40L, unit);

        // The base URL is read once from the system property "api.base.url".
        this.baseUrl = System.getProperty("api.base.url", "https://api.rideshare.example");

        // Trip start is keyed by URL alone, so all start requests in flight share one key and
        // therefore one UUID.
        this.keyMappers.put(baseUrl + "/api/trip/start", UrlKeyMapper.INSTANCE);
        // Trip end is keyed by URL plus a hash of the body cut before its photo part, so ends with
        // a different trip id or coordinates get separate UUIDs, while a resend of the same end
        // maps to the same key whatever photo it carries.
        this.keyMappers.put(baseUrl + "/api/trip/end", new RequestKeyMapper(this));

        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) {
                try {
                    // Connectivity is checked before anything is sent; without an active or
                    // connecting network the call fails with NoInternetException, an IOException,
                    // so Retrofit delivers it to onFailure.
                    ConnectivityManager connectivityManager = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                    if (App.instance == null || !isConnected) {
                        throw new NoInternetException();
                    }

                    Request request = chain.request();
                    String key;

                    // The lookup uses the full URL string, including any query, so a request to
                    // these paths with a query string gets no key and no header.
                    if (ApiClient.this.keyMappers.get(request.url().toString()) != null) {
                        key = ApiClient.this.keyMappers.get(request.url().toString()).apply(request);
                        // putIfAbsent keeps an existing UUID, so a request whose key is still
                        // stored from an earlier attempt is resent with the same Idempotency-Key.
                        ApiClient.this.idempotencyKeys.putIfAbsent(key, UUID.randomUUID().toString());

                        String idempotencyKey = ApiClient.this.idempotencyKeys.get(key);
                        if (idempotencyKey != null) {
                            // rebuild the request with the Idempotency-Key header
                            request = request.newBuilder().addHeader("Idempotency-Key", idempotencyKey).build();
                        }
                    } else {
                        key = null;
                    }

                    Response response;
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        response = chain.proceed(request);
                    } catch (IOException e) {
                        // Network failures are logged and rethrown unchanged; the key stays stored
                        // in that case, because the removal below is only reached once a response
                        // exists.
                        Log.d("rf.poputi", String.valueOf(e.getMessage()));
                        throw e;
                    }

                    // the key is kept for a retry while the server answers 449
                    if (key != null && response.code() != 449) {
                        // On any other status, success or error, the key is dropped, so the next
                        // request of this kind gets a new UUID.
                        ApiClient.this.idempotencyKeys.remove(key);
                    }

                    // failed responses are replaced by a JSON error body with code 200
                    if (!response.isSuccessful()) {
                        // "success" is stored as the string "false", not a boolean, and the
                        // message text depends on the status code.
                        JSONObject msg = new JSONObject();
                        try {
                            msg.put("success", "false");
                            // For example, a 500 gives the server_problem text followed by " -
                            // 500"; 426 and 423 get their own texts instead.
                            if (response.code() != 426 && response.code() != 423) {
                                msg.put("message", App.getResString(R.string.server_problem) + " - " + response.code());
                            }

                            if (response.code() == 426) {
                                msg.put("message", App.getResString(R.string.update_problem) + " - " + response.code());
                            }
                            if (response.code() == 423) {
                                msg.put("message", App.getResString(R.string.account_has_stopped) + " - " + response.code());

                                // A 423 also finishes the current activity and those below it in
                                // its task, then starts BlockedActivity in a fresh cleared task;
                                // NEW_TASK is needed because it is started from the application
                                // context.
                                Activity mainActivity = App.instance.currentActivity;
                                if (mainActivity != null) {
                                    mainActivity.finishAffinity();
                                }

                                Intent i = new Intent(App.instance, BlockedActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                App.instance.startActivity(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The body gets the content type "application/json; charset=utf-8".
                        ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), msg.toString());
                        // Retrofit hands this to the converter like any successful response, so
                        // callers tell failures apart only by the success field in the body.
                        return response.newBuilder().code(200).body(body).build();
                    }

                    return response;
                } catch (Throwable t) {
                    // Any Throwable, checked or not, is rethrown as it is; sneakyThrow only hides
                    // it from the compiler, so NoInternetException and IO errors reach OkHttp with
                    // their own type.
                    throw sneakyThrow(t);
                }
            }

            // The cast to T is erased at runtime, so the original throwable is thrown; the
            // RuntimeException return type only lets the caller write "throw".
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
                throw (T) t;
            }

        };
        // As an application interceptor it runs once per call, before OkHttp's own retry and
        // redirect handling.
        okHttpClient.addInterceptor(interceptor);

        OkHttpClient client = okHttpClient.build();
        // Callbacks run on the main thread, as Retrofit does on a device (it does not detect
        // Android under a JVM host such as Robolectric).
        this.api = new Retrofit.Builder().baseUrl(baseUrl).client(client).callbackExecutor(new Handler(Looper.getMainLooper())::post).addConverterFactory(GsonConverterFactory.create(gson)).build().create(ApiService.class);
    }

    /**
     * Reports the stop-trip event, then sends the trip id and coordinates as text/plain parts. A
     * non-blank path adds the file as a "photo" part after it is decoded through
     * decodeSampledBitmap with a 1366 by 1366 bound, stamped with the current time and written
     * back over the same file as JPEG at quality 70. If any of those steps throws, the error is
     * only logged and the file at path is still attached.
     */
    public Call<SimpleResponse<Trip>> endTrip(long tripId, double lat, double lng, String path) {
        this.analytics.reportEvent(AnalyticsEvent.stopTrip);
        if (path != null && path.trim().length() != 0) {
            File file = new File(path);

            try {
                Bitmap bitmap = UtilsKt.decodeSampledBitmap(file.getPath(), 1366, 1366);

                addTimestamp(bitmap);
                // Opening the stream truncates the original file, which the decoded bitmap no
                // longer needs; try-with-resources closes it even if compression fails.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                }
            } catch (Throwable e) {
                Log.e("ERROR", "Error compressing file." + e.toString());
                e.printStackTrace();
            }

            // The file is read only when the body is written, so the path must still exist when
            // the call runs.
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

            return this.api.endTripWithPart("Bearer " + UtilsKt.getUserToken(),
                    RequestBody.create(MediaType.parse("text/plain"), String.valueOf(tripId)),
                    RequestBody.create(MediaType.parse("text/plain"), String.valueOf(lat)),
                    RequestBody.create(MediaType.parse("text/plain"), String.valueOf(lng)),
                    MultipartBody.Part.createFormData("photo", file.getName(), fileBody));
        }
        return this.api.endTrip("Bearer " + UtilsKt.getUserToken(),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(tripId)),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(lat)),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(lng)));
    }

    /**
     * Draws the current date and time (yyyy-MM-dd HH:mm:ss, default time zone) in blue 35-pixel
     * text onto the bitmap itself, so the bitmap must be mutable for the Canvas. The text starts
     * at x 20, and its baseline y is the measured width of "yY" plus 15, which keeps it near the
     * top-left corner.
     */
    public static void addTimestamp(Bitmap bitmap) {
        String timestamp = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(Calendar.getInstance().getTime());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTextSize(35.0F);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        canvas.drawText(timestamp, 20.0F, paint.measureText("yY") + 15.0F, paint);
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex digits, or an empty string if MD5 or
     * UTF-8 is unavailable.
     */
    public final String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            byte[] messageDigest = digest.digest(s.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < messageDigest.length; ++i) {
                // Adding 256 forces three hex digits, so dropping the first one leaves a
                // zero-padded pair: byte 0x0A gives 266, then "10a", then "0a", and byte -1 gives
                // 511, then "1ff", then "ff".
                hexString.append(Integer.toHexString(256 + (messageDigest[i] & 255)).substring(1, 3));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ignored) {
            return "";
        }
    }

    /**
     * Each getter only prefixes the stored user token with "Bearer " and returns the Retrofit Call
     * without running it; the caller enqueues or executes it.
     */
    public Call<SimpleResponse<List<Transport>>> getTransports() {
        String token = "Bearer " + UtilsKt.getUserToken();
        return this.api.getActiveTransports(token);
    }

    public Call<SimpleResponse<City[]>> getCities() {
        String token = "Bearer " + UtilsKt.getUserToken();
        return this.api.getCities(token);
    }

    public Call<SimpleResponse<List<Parking>>> getParkings() {
        String token = "Bearer " + UtilsKt.getUserToken();
        return this.api.getParkings(token);
    }

    public Call<SimpleResponse<Transport>> getTransport(String id) {
        String token = "Bearer " + UtilsKt.getUserToken();
        return this.api.getTransport(id, token);
    }

    public Call<SimpleResponse<Parking>> getParking(String id) {
        String token = "Bearer " + UtilsKt.getUserToken();
        return this.api.getTransportParking(id, token);
    }

    /**
     * Sends only the non-null fields, each as a text/plain part under the server's field name
     * (height as "growth", sex as "sex_id", notificationsAgree as "report_mail" with 1 or 0). An
     * image path adds a "photo" file part and switches to the updateClientWithPart endpoint.
     */
    public Call<SimpleResponse<User>> updateUser(String firstName, String lastName, String email, String height, String weight, String birthDate, String image, String sex, Boolean notificationsAgree) {
        // dd.MM.yyyy is sent as yyyy-MM-dd
        if (birthDate != null && birthDate.contains(".") && birthDate.length() >= 10) {
            String[] date = birthDate.split("\\.");
            if (date.length != 0) {
                birthDate = date[2] + "-" + date[1] + "-" + date[0];
            }
        } else {
            birthDate = null;
        }

        HashMap<String, RequestBody> parts = new HashMap<>();

        RequestBody bodyPart;
        MediaType mediaType;

        if (firstName != null) {
            mediaType = MediaType.parse("text/plain");
            bodyPart = RequestBody.create(mediaType, firstName);
            parts.put("name", bodyPart);
        }

        if (lastName != null) {
            mediaType = MediaType.parse("text/plain");
            bodyPart = RequestBody.create(mediaType, lastName);
            parts.put("surname", bodyPart);
        }

        if (email != null) {
            mediaType = MediaType.parse("text/plain");
            bodyPart = RequestBody.create(mediaType, email);
            parts.put("email", bodyPart);
        }

        if (height != null) {
            mediaType = MediaType.parse("text/plain");
            bodyPart = RequestBody.create(mediaType, height);
            parts.put("growth", bodyPart);
        }

        if (weight != null) {
            mediaType = MediaType.parse("text/plain");
            bodyPart = RequestBody.create(mediaType, weight);
            parts.put("weight", bodyPart);
        }

        if (birthDate != null) {
            mediaType = MediaType.parse("text/plain");
            bodyPart = RequestBody.create(mediaType, birthDate);
            parts.put("birthday", bodyPart);
        }

        if (sex != null) {
            mediaType = MediaType.parse("text/plain");
            bodyPart = RequestBody.create(mediaType, sex);
            parts.put("sex_id", bodyPart);
        }

        if (notificationsAgree != null) {
            mediaType = MediaType.parse("text/plain");
            bodyPart = RequestBody.create(mediaType, String.valueOf(notificationsAgree ? 1 : 0));
            parts.put("report_mail", bodyPart);
        }

        final ApiService api = this.api;

        if (image != null) {
            File imageFile = new File(image);
            // As in endTrip, the image file is read only when the request body is written.
            RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
            return api.updateClientWithPart("Bearer " + UtilsKt.getUserToken(), parts, MultipartBody.Part.createFormData("photo", imageFile.getName(), imageBody));
        }
        return api.updateClient("Bearer " + UtilsKt.getUserToken(), parts);
    }

    /**
     * Inner class; its message is the localized no_internet string, looked up from the app
     * resources each time getMessage is called.
     */
    public class NoInternetException extends IOException {
        @Override
        public String getMessage() {
            return App.instance.getResources().getString(R.string.no_internet);
        }
    }

}
