/*
 * Holds the map screen's data and loads it: cities through a cached request; areas, transports and
 * parkings on a background thread; one transport's parking on demand; and a walking route from the
 * Google Directions service. Each result reaches observers through LiveData, and loadingLiveData
 * is raised when a load starts and lowered when it ends. The parkings list is a separate cache:
 * findParking reads it, and updateParking, called by ParkingUpdateCallback after loadParking
 * succeeds, replaces a matching entry's transport and removes that transport's map markers.
 */
package app.viewmodel;

import android.location.Location;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.libraries.maps.model.LatLng;
import com.google.maps.DirectionsApi;
import com.google.maps.DirectionsApiRequest;
import com.google.maps.GeoApiContext;
import com.google.maps.OkHttpRequestHandler;
import com.google.maps.PendingResult;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.DirectionsStep;
import com.google.maps.model.EncodedPolyline;
import com.google.maps.model.TravelMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import app.map.ui.WalkingRoute;
import app.ui.SingleLiveEvent;
import app.util.UtilsKt;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rf.poputi.Data.Models.Area;
import rf.poputi.Data.Models.City;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Transport;
import rf.poputi.App;
import rf.poputi.R;

public class ParkingViewModel extends ViewModel {

    /**
     * fetchCities creates this lazily. It stays null until the first call and goes back to null
     * after an error, so the next call repeats the request.
     */
    public MutableLiveData<SimpleResponse<City[]>> citiesLiveData;
    public LatLng userLocation;
    public boolean hasBooking;
    public boolean clusterEnabled = true;
    /**
     * findParking searches this cache and updateParking patches it; neither method adds or removes
     * entries.
     */
    public List<Parking> parkings = new ArrayList<>();
    public boolean isBusy;

    public MutableLiveData<SimpleResponse<Area[]>> areasLiveData = new MutableLiveData<>();
    public MutableLiveData<SimpleResponse<List<Parking>>> parkingsLiveData = new MutableLiveData<>();
    public MutableLiveData<SimpleResponse<List<Transport>>> transportLiveData = new MutableLiveData<>();
    public MutableLiveData<WalkingRoute> routeLiveData = new MutableLiveData<>();
    /**
     * Set true when fetchCities, loadParking or loadAll starts and false when it ends; loadRoute
     * does not touch it. Loads running at the same time share this flag, so the first one to
     * finish lowers it.
     */
    public MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    public boolean followUser;

    public ParkingViewModel() {

    }

    /**
     * Returns the LiveData that receives the cities reply, starting a request only when no
     * instance exists yet.
     */
    public MutableLiveData<SimpleResponse<City[]>> fetchCities() {
        // Calls made while a request is in flight return the same instance and start no second
        // request, because only an error clears the field.
        if (citiesLiveData == null) {
            loadingLiveData.setValue(true);
            citiesLiveData = new MutableLiveData<>();

            ApiClient.INSTANCE.getCities().enqueue(new Callback<SimpleResponse<City[]>>() {
                @Override
                public void onResponse(Call<SimpleResponse<City[]>> call, Response<SimpleResponse<City[]>> response) {

                    // The body is never null: ApiClient turns a non-2xx answer into a 200 JSON error.
                    if (response.body().isSuccess())
                        citiesLiveData.postValue(response.body());
                    else {
                        citiesLiveData.postValue(new SimpleResponse<>(response.body().getErrors()));
                        // The error is posted to the instance the caller already holds before the
                        // field is cleared, so that caller still sees it while the next
                        // fetchCities starts afresh.
                        citiesLiveData = null;
                    }

                    // setValue is used here because Retrofit on Android runs enqueue callbacks on
                    // the main thread, which setValue requires.
                    loadingLiveData.setValue(false);
                }

                @Override
                public void onFailure(Call<SimpleResponse<City[]>> call, Throwable t) {
                    // A network failure follows the same order: post the error to the held
                    // instance, lower loading, then clear the field so a retry starts a new
                    // request.
                    citiesLiveData.postValue(new SimpleResponse<City[]>(t.getMessage()));
                    loadingLiveData.setValue(false);
                    citiesLiveData = null;
                }
            });
        }

        return citiesLiveData;
    }

    /**
     * Asks the Directions service for a walking route and posts it to routeLiveData. Nothing is
     * returned, and a failure is only logged.
     */
    public void loadRoute(LatLng origin, LatLng destination) {
        float[] distance = new float[1];
        Location.distanceBetween(
                destination.latitude,
                destination.longitude,
                origin.latitude,
                origin.longitude,
                distance);

        // distanceBetween writes the distance in metres into distance[0]. The negated test also
        // returns when the value is NaN, which fails every comparison. For example, 100000 m goes
        // ahead and 100001 m returns without a request.
        if (!(distance[0] <= 100000))
            return;

        // The Directions host follows the "directions.base.url" system property when it is set.
        OkHttpRequestHandler.Builder handlerBuilder = new OkHttpRequestHandler.Builder();
        String directionsBaseUrl = System.getProperty("directions.base.url");
        if (directionsBaseUrl != null) {
            // The interceptor is built from the parsed property value and redirects each
            // Directions request to that base.
            handlerBuilder.okHttpClientBuilder().addInterceptor(new DirectionsHostInterceptor(HttpUrl.parse(directionsBaseUrl)));
        }
        // A new context, with its own HTTP client, is built on every call, which is why both
        // callbacks shut it down.
        GeoApiContext context = new GeoApiContext.Builder(handlerBuilder).apiKey(App.instance.getString(R.string.google_maps_key)).build();
        DirectionsApiRequest req = DirectionsApi.getDirections(context,
                (origin.latitude + "," + origin.longitude),
                (destination.latitude + "," + destination.longitude));

        req.mode(TravelMode.WALKING);

        req.setCallback(new PendingResult.Callback<DirectionsResult>() {
            @Override
            public void onResult(DirectionsResult result) {
                // The request is done, so the context's threads and connections are released.
                context.shutdown();

                // Points are collected from the first route only, across all its legs and steps in
                // order.
                List<LatLng> pathPoints = new ArrayList<>();

                long lengthInMetres = 0;
                long durationInSeconds = 0;

                if (result.routes != null && result.routes.length > 0) {
                    DirectionsRoute route = result.routes[0];

                    if (route.legs != null) {
                        for (int i = 0; i < route.legs.length; i++) {
                            DirectionsLeg leg = route.legs[i];
                            if (leg.steps != null) {
                                for (int j = 0; j < leg.steps.length; j++) {
                                    DirectionsStep step = leg.steps[j];
                                    // A step with sub-steps adds only its sub-steps' polylines,
                                    // appended whole; the step's own polyline is not read.
                                    if (step.steps != null && step.steps.length > 0) {
                                        for (int k = 0; k < step.steps.length; k++) {
                                            DirectionsStep subStep = step.steps[k];
                                            EncodedPolyline subPoints = subStep.polyline;
                                            if (subPoints != null) {
                                                List<com.google.maps.model.LatLng> subCoords = subPoints.decodePath();
                                                for (com.google.maps.model.LatLng subCoord : subCoords) {
                                                    pathPoints.add(new LatLng(subCoord.lat, subCoord.lng));
                                                }
                                            }
                                        }
                                    } else {
                                        EncodedPolyline points = step.polyline;
                                        if (points != null) {
                                            //Decode polyline and add points to list of route coordinates
                                            List<com.google.maps.model.LatLng> coords = points.decodePath();

                                            // The last point collected so far is dropped before
                                            // this step's points are appended, so when a step's
                                            // polyline starts where the previous one ended, the
                                            // joint appears once: A,B followed by B,C,D gives
                                            // A,B,C,D.
                                            if (pathPoints.size() > 0) {
                                                pathPoints.remove(pathPoints.size() - 1);
                                            }

                                            for (com.google.maps.model.LatLng coord : coords) {
                                                pathPoints.add(new LatLng(coord.lat, coord.lng));
                                            }
                                        }
                                    }
                                }
                            }

                            // Length and duration are summed for every leg, even a leg with no
                            // steps, so they can be non-zero while the path is empty.
                            if (leg.distance != null) {
                                lengthInMetres += leg.distance.inMeters;
                            }

                            if (leg.duration != null) {
                                durationInSeconds += leg.duration.inSeconds;
                            }
                        }
                    }
                }

                // An empty path posts nothing, so observers keep the previous route. postValue may
                // be called from any thread, including the one this callback runs on.
                if (pathPoints.size() != 0) {
                    WalkingRoute route = new WalkingRoute(pathPoints, lengthInMetres, durationInSeconds);
                    routeLiveData.postValue(route);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // A failure releases the context the same way and leaves routeLiveData unchanged.
                // The message is logged only when non-null, because Log.d throws on a null
                // message.
                context.shutdown();
                if (e.getMessage() != null) {
                    Log.d("rf.poputi", e.getMessage());
                }
            }
        });
    }

    /**
     * Looks up the parking of a transport by its serial (GET /api/transport/{serial}/parking). A
     * successful reply first updates the cached parking with the same id, then reaches the result.
     */
    public SingleLiveEvent<SimpleResponse<Parking>> loadParking(String serial) {
        // Each call makes a new SingleLiveEvent, so callers observe only their own request's
        // reply; ParkingUpdateCallback lowers loadingLiveData when the reply arrives.
        SingleLiveEvent<SimpleResponse<Parking>> result = new SingleLiveEvent<>();
        loadingLiveData.setValue(true);
        ApiClient.INSTANCE.getParking(serial).enqueue(new ParkingUpdateCallback(this, result));
        return result;
    }

    /**
     * Sends the Directions requests to the scheme, host and port of the given base URL, keeping
     * their path and query.
     */
    public static class DirectionsHostInterceptor implements Interceptor {
        /**
         * The scheme, host and port requests are sent to instead of their own.
         */
        public final HttpUrl baseUrl;

        public DirectionsHostInterceptor(HttpUrl baseUrl) {
            this.baseUrl = baseUrl;
        }

        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // Only the scheme, host and port are replaced; the request keeps its path and query,
            // including the API key, and goes to the configured host and port.
            HttpUrl url = request.url().newBuilder().scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }
    }

    /**
     * Linear search of the cached parkings that returns the first one with a matching id, or null
     * when none matches or the list is empty.
     */
    public Parking findParking(long id) {
        for (Parking parking : parkings) {
            if (parking.getParking_id() == id)
                return parking;
        }

        return null;
    }


    /**
     * Starts a new thread on every call and blocks on execute for each request in turn. Results go
     * out with postValue because this is not the main thread.
     */
    public void loadAll() {
        Thread parkingLoader = new Thread() {
            @Override
            public void run() {
                loadingLiveData.postValue(true);

                // Without a user token only the parkings are requested; areas and transports are
                // left as they are.
                if (UtilsKt.getUserToken() != null){
                    try {
                        // Areas are requested again only when none have been loaded or the last
                        // answer had no data, as with an error response; otherwise the cached
                        // areas stay.
                        if (areasLiveData.getValue() == null || (areasLiveData.getValue() != null && areasLiveData.getValue().getData() == null)) {
                            SimpleResponse<Area[]> response = ApiClient.INSTANCE.api.getAreas("Bearer " +  UtilsKt.getUserToken()).execute().body();
                            areasLiveData.postValue(response);
                        }
                    } catch (Exception e) {
                        // Each request has its own try, so a thrown exception becomes an error
                        // response for that LiveData and the later requests still run.
                        areasLiveData.postValue(new SimpleResponse<>(e.getMessage()));
                    }

                    try {
                        SimpleResponse<List<Transport>> response = ApiClient.INSTANCE.getTransports().execute().body();
                        transportLiveData.postValue(response);

                    } catch (Exception e) {
                        transportLiveData.postValue(new SimpleResponse<>(e.getMessage()));
                    }
                }
                try {
                    SimpleResponse<List<Parking>> response = ApiClient.INSTANCE.getParkings().execute().body();
                    parkingsLiveData.postValue(response);
                } catch (Exception e) {
                    parkingsLiveData.postValue(new SimpleResponse<>(e.getMessage()));
                }

                // This is posted after all requests, so loading ends only once the last one has
                // finished.
                loadingLiveData.postValue(false);
            }
        };

        parkingLoader.start();
    }

    /**
     * Patches the first cached parking with the same id and stops there; if nothing matches,
     * nothing changes.
     */
    public void updateParking(Parking parking) {
        for (int i = 0; i < parkings.size(); i++) {
            if (parkings.get(i).getParking_id() == parking.getParking_id()) {
                // The old markers are removed from the map and unlinked before the transport list
                // is replaced, because afterwards the old Transport objects can no longer be
                // reached from the cache.
                for (Transport t : parkings.get(i).getTransport()) {
                    if (t.getMarker() != null) {
                        t.getMarker().remove();
                        t.setMarker(null);
                    }
                }

                parkings.get(i).setExpanded(false);
                // The cached Parking object is kept and only its transport list and expanded state
                // change, so references held elsewhere see the update.
                parkings.get(i).setTransport(parking.getTransport());
                break;
            }
        }
    }
}
