/*
 * Lets the user pick a point on a map and returns it. Each time the camera stops, its target
 * becomes viewModel.location, and streetText shows first the raw coordinates and then the
 * looked-up address; the continue button returns both as "latlng" and "street". Location fixes
 * from the inherited controller draw and animate a user marker with an accuracy circle. The
 * rotation-vector sensor, registered only between onResume and onPause, turns that marker. After
 * onMapReady, parkings are fetched and clustered, and the camera-move listener switches between
 * city and world states at zoom 8.5, swapping clusters for city markers.
 */
package rf.poputi.Views.Support.GalroTix;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.location.LocationRequest;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.Circle;
import com.google.android.libraries.maps.model.CircleOptions;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.MapStyleOptions;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;
import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.configuration.PermissionConfiguration;

import app.api.ApiClient;
import app.map.ui.MapFragment;
import app.map.ui.ParkingClusterRenderer;
import app.galrotix.map.CircleRadiusListener;
import app.galrotix.map.CityMarkersCallback;
import app.galrotix.map.ClusterItemsCallback;
import app.galrotix.map.MapActivityBase;
import app.galrotix.map.MarkerPositionListener;
import app.galrotix.map.MarkerRotationListener;
import app.galrotix.map.VisibilityCallback;
import app.ui.DebouncedClickListener;
import app.ui.SingleLiveEvent;
import app.viewmodel.CitiesViewModel;
import app.viewmodel.ParkingListCallback;
import app.util.UtilsKt;

import rf.poputi.App;
import rf.poputi.Data.Models.City;
import rf.poputi.Data.Models.Parking;
import rf.poputi.R;

public class GalroTixActivity extends MapActivityBase implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener {
    public static final int FLAG_NONE = 0;


    /**
     * Holds the picked location, which onCameraIdle writes and the continue button reads, plus the
     * loading flag and city data.
     */
    public CitiesViewModel viewModel;

    public SensorManager sensorManager;

    public TextView streetText;
    public ProgressBar loadingIndicator;
    public SupportMapFragment mapFragment;

    public View compassView;
    public AppCompatImageButton navButton;
    /**
     * Starts in the city state and changes only in the camera-move listener, where it keeps city
     * markers from loading more than once per zoom-out.
     */
    public MapFragment.MapState mapState = MapFragment.MapState.STATE_CITY;

    /**
     * Null until the first location fix that arrives after the map is ready; the nav button and
     * the rotation listener treat null as no fix yet.
     */
    public Marker userMarker;
    public Circle accuracyCircle;

    public ClusterManager<Parking> clusterManager;

    /** Меняет угол маркера при повороте в реальном мире */
    public SensorEventListener rotationListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Receives the 3x3 rotation matrix row by row, so index r*3+c is row r, column c.
            float rMat[] = new float[9];
            // Events from other sensor types, and all events before the first fix, are ignored.
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR && userMarker != null) {
                SensorManager.getRotationMatrixFromVector(rMat, event.values);

                Display display = getWindowManager().getDefaultDisplay();
                int rotation = 0;
                rotation = display.getRotation();

                // column of the rotation matrix and its sign for the current screen rotation
                int axis = 0;
                int sign = 0;

                switch (rotation) {
                    case Surface.ROTATION_0:
                        axis = 0;
                        sign = 1;
                        break;
                    case Surface.ROTATION_90:
                        axis = 1;
                        sign = -1;
                        break;
                    case Surface.ROTATION_180:
                        axis = 0;
                        sign = -1;
                        break;
                    case Surface.ROTATION_270:
                        axis = 1;
                        sign = 1;
                        break;
                }

                float signValue = sign;
                // Heading in radians from two entries of the chosen column, negated; multiplying
                // both by -1 turns the result by 180 degrees. Example for ROTATION_0: rMat[0] = 0
                // and rMat[3] = 1 give -atan2(1, 0) = -π/2, that is -90 degrees.
                double output = -Math.atan2(signValue * rMat[axis + 3], rMat[axis] * signValue);

                Marker m = userMarker;

                if(m != null){
                    // Degrees rounded to two decimals: 0.5 rad is 28.6479 degrees; times 100 that
                    // is 2864.79, which rounds to 2865, giving 28.65.
                    float newAngle = Math.round(Math.toDegrees(output) * 100.0) / 100.0F;
                    // atan2 gives angles in -180..180, so crossing that seam would make the
                    // animation spin almost a full turn the long way. If the marker is beyond -130
                    // and the new angle beyond 130, or the reverse, the marker jumps to the new
                    // angle first. For a move from -170 to 170, the animator then runs from 170 to
                    // 170 instead of sweeping 340 degrees.
                    boolean change = (newAngle > 130 && m.getRotation() < -130) || (newAngle < -130 && m.getRotation() > 130);
                    if(change){
                        m.setRotation(newAngle);
                    }
                    // Animates from the current rotation to the new angle over 200 ms at constant
                    // speed, handing each frame value to a MarkerRotationListener built for this
                    // marker; a new animator starts for every sensor event.
                    ValueAnimator va = ValueAnimator.ofFloat(m.getRotation(), newAngle);
                    int mDuration = 200; //in millis
                    va.setRepeatCount(0);
                    va.setInterpolator(new LinearInterpolator());
                    va.addUpdateListener(new MarkerRotationListener(m));
                    va.setDuration(mDuration);
                    va.start();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    public LocationConfiguration createMapConfig() {
        // Asks for a fix every 3 s, no more often than every 1 s, at high accuracy.
        final LocationRequest request = new LocationRequest();
        request.setInterval(3000);
        request.setFastestInterval(1000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationConfiguration.Builder configBuilder = new LocationConfiguration.Builder();
        // Keeps delivering updates after the first fix, which the marker animation in
        // onLocationChanged depends on.
        configBuilder.keepTracking(true);
        PermissionConfiguration.Builder permissionBuilder = new PermissionConfiguration.Builder();
        permissionBuilder.rationaleMessage(getString(R.string.permission_required_toast));
        configBuilder.askForPermission(permissionBuilder.build());
        GooglePlayServicesConfiguration.Builder requestBuilder = new GooglePlayServicesConfiguration.Builder();
        requestBuilder.locationRequest(request);
        configBuilder.useGooglePlayServices(requestBuilder.build());
        DefaultProviderConfiguration.Builder popupBuilder = new DefaultProviderConfiguration.Builder();
        popupBuilder.gpsMessage(getString(R.string.popup_text_turn_on_location));
        // Default providers are configured as well, with a message asking the user to turn on
        // location.
        configBuilder.useDefaultProviders(popupBuilder.build());
        return configBuilder.build();
    }


    @Override
    public void onCameraIdle() {
        // The picked point is always the camera target, not the user's position.
        viewModel.location = map.getCameraPosition().target;
        // Shows raw coordinates at once, such as "10.5, 20.25", so the text never keeps a previous
        // place while the address lookup runs; the callback below replaces it.
        streetText.setText(map.getCameraPosition().target.latitude + ", " + map.getCameraPosition().target.longitude);
        UtilsKt.lookupAddress(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude, new App.Callback() {
            @Override
            public void onResult(String text, String extra) {
                // Whatever streetText shows when continue is pressed, coordinates or address, is
                // returned as street.
                streetText.setText(text);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offer_parking);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            // onMapReady runs later; until it does, map is not assigned here.
            mapFragment.getMapAsync(this);
        }

        streetText = findViewById(R.id.streetText);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        navButton = findViewById(R.id.navBtn);
        navButton.setElevation(UtilsKt.dpToPx(10.0F));
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A marker exists only after a fix has been placed on a ready map, so map is set
                // whenever this zoom to level 17 runs.
                if (userMarker != null)
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(userMarker.getPosition(), 17));
            }
        });

        // Needed by onResume, which registers the rotation listener and always runs after
        // onCreate.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        viewModel = new ViewModelProvider(this).get(CitiesViewModel.class);
        // The loading flag drives VisibilityCallback; onMapReady sets it to true before the
        // parkings request.
        viewModel.loading.observe(this, new VisibilityCallback(this));
        if (controller != null) {
            // Starts the location request through the controller inherited from MapActivityBase; a
            // null controller throws at once instead of leaving the screen without fixes.
            controller.get();
        } else {
            throw new IllegalStateException("locationManager is null. Make sure you call super.initialize before attempting to getLocation");
        }
        findViewById(R.id.continueBtn).setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onSafeClick(View v) {
                // Returns viewModel.location, which only onCameraIdle sets, and the current street
                // text to the caller.
                setResult(RESULT_OK, new Intent().putExtra("latlng", viewModel.location).putExtra("street", streetText.getText().toString()));
                finish();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Pads only the bottom, by 56 dp; the camera target, which becomes the picked point, is
        // then the centre of the area above that strip.
        map.setPadding(UtilsKt.dpToPx(0.0F), UtilsKt.dpToPx(0.0F), UtilsKt.dpToPx(0.0F), UtilsKt.dpToPx(56.0F));
        map.getUiSettings().setMapToolbarEnabled(false);
        Log.d("rf.poputi", "OnMapReady");
        if (UtilsKt.isNightVisionEnabled()) {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(App.instance, R.raw.dark_mode));
        } else {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(App.instance, R.raw.light_mode));
        }

        // Finds the map's built-in compass by its view tag; the steps below assume it exists and
        // uses RelativeLayout params, or the cast fails.
        compassView = mapFragment.getView().findViewWithTag("GoogleMapCompass");
        compassView.setBackground(getResources().getDrawable(R.drawable.compass_background_ripple));
        compassView.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) compassView.getLayoutParams();
        // Moves the compass from its top-left place to the bottom-right: the left, start and top
        // rules are dropped, right and bottom are added, and start is set to 0, which
        // RelativeLayout reads as not set.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.removeRule(RelativeLayout.ALIGN_START);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.rightMargin = UtilsKt.dpToPx(16.0F);

        // When the nav button is visible, the margin adds 16dp to its current Y position;
        // otherwise the compass sits at half the map height.
        if(navButton.getVisibility() == View.VISIBLE){
            layoutParams.bottomMargin = UtilsKt.dpToPx(16.0F) + (int)navButton.getY();

        } else {
            if(mapFragment != null && mapFragment.getView() != null)
                layoutParams.bottomMargin = mapFragment.getView().getHeight() / 2;

        }

        // A 40 dp square with elevation; requestLayout makes the new rules and size take effect.
        layoutParams.height = UtilsKt.dpToPx(40.0F);
        layoutParams.width = UtilsKt.dpToPx(40.0F);
        compassView.setElevation(UtilsKt.dpToPx(10.0F));
        compassView.setLayoutParams(layoutParams);
        compassView.requestLayout();

        clusterManager = new ClusterManager<Parking>(this, googleMap);
        final ParkingClusterRenderer<Parking> renderer = new ParkingClusterRenderer<Parking>(App.instance, googleMap, clusterManager, null);

        clusterManager.setRenderer(renderer);
        // Groups parkings with a view-based algorithm sized to the screen in pixels.
        clusterManager.setAlgorithm(new NonHierarchicalViewBasedAlgorithm<Parking>(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<Parking>() {
            @Override
            public boolean onClusterClick(Cluster<Parking> cluster) {
                // Zooms 3.5 levels deeper onto the cluster, for example from 10 to 13.5; returning
                // true stops the default cluster click handling.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), googleMap.getCameraPosition().zoom + 3.5f));
                return true;
            }
        });
        // Camera-idle events go to this activity, not to clusterManager, so reclustering happens
        // from the move listener below while in the city state.
        map.setOnCameraIdleListener(this);
        googleMap.setMinZoomPreference(2.0f);
        googleMap.setMaxZoomPreference(20.5f);

        viewModel.loading.setValue(Boolean.TRUE);
        SingleLiveEvent loading = new SingleLiveEvent<>();
        // ParkingListCallback gets the viewModel and a fresh SingleLiveEvent, which
        // ClusterItemsCallback observes on the next line.
        ApiClient.INSTANCE.getParkings().enqueue(new ParkingListCallback(viewModel, loading));
        loading.observe(this, new ClusterItemsCallback(this));
        // A two-state switch on zoom: 8.5 or below is the world state and above it is the city
        // state; work runs only on the move that crosses the line.
        map.setOnCameraMoveListener(new MapCallbacks(GalroTixActivity.this) {
            @Override
            public void onCameraMove() {
                if ((mapState == MapFragment.MapState.STATE_CITY)) {
                    // In the city state, clusters are recomputed on every camera move.
                    clusterManager.onCameraIdle();
                }
                if (googleMap.getCameraPosition().zoom <= 8.5f) {
                    if (mapState == MapFragment.MapState.STATE_CITY) {
                        mapState = MapFragment.MapState.STATE_WORLD;
                        // Runs once per zoom-out: going from 9.0 to 8.4 flips the state to world
                        // and loads city markers, and further moves at 8.4 or 7.0 skip this block.
                        // Here this is the MapCallbacks listener, not the activity.
                        viewModel.loadCities().observe(GalroTixActivity.this, new CityMarkersCallback(this, googleMap));
                    }
                } else {
                    if (mapState == MapFragment.MapState.STATE_WORLD) {
                        // On zooming back above 8.5, clusters and single markers are shown again,
                        // each loaded city's marker is removed, and this activity is set again as
                        // the camera-idle listener.
                        mapState = MapFragment.MapState.STATE_CITY;
                        if (clusterManager != null) {
                            clusterManager.getClusterMarkerCollection().showAll();
                            clusterManager.getMarkerCollection().showAll();
                        }
                        if (viewModel.loadCities() != null && viewModel.loadCities().getValue() != null) {
                            City[] cities = viewModel.loadCities().getValue().getData();
                            for (City city : cities) {
                                city.getMarker().remove();
                            }
                        }
                        map.setOnCameraIdleListener(GalroTixActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void onLocationFailed(int type) {

    }

    @Override
    public void onLocationChanged(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        // Fixes that arrive before onMapReady are dropped; the first fix after it creates the
        // marker.
        if (map == null) return;

        if (userMarker == null) {
            UtilsKt.isNightVisionEnabled();
            // First fix: a flat marker anchored near its centre, tagged "me" and turned to the
            // fix's bearing, plus a circle whose radius in metres is the reported accuracy; the
            // camera jumps to zoom 13.1.
            userMarker = map.addMarker(new MarkerOptions().position(latLng).icon(UtilsKt.drawableToMarkerIcon(this, R.drawable.ic_me)).title(getResources().getString(R.string.marker_me)).anchor(0.5f, 0.48f));
            userMarker.setInfoWindowAnchor(0.5f, 0.5f);
            userMarker.setTag("me");
            userMarker.setFlat(true);
            userMarker.setRotation(location.getBearing());
            accuracyCircle = map.addCircle(new CircleOptions().center(latLng).radius(location.getAccuracy()).strokeWidth(5).strokeColor(getResources().getColor(R.color.colorAccent)).fillColor(getResources().getColor(R.color.colorAccentAlpha)));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.1f));
        } else {
            ValueAnimator valueAnimator = new ValueAnimator();
            valueAnimator.setObjectValues(userMarker.getPosition(), latLng);
            valueAnimator.setEvaluator(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    // Straight-line interpolation of each coordinate: from (10.0, 20.0) to (10.2,
                    // 20.4), fraction 0.5 gives (10.1, 20.2).
                    return new LatLng((((LatLng) endValue).latitude - ((LatLng) startValue).latitude) * fraction + ((LatLng) startValue).latitude, (((LatLng) endValue).longitude - ((LatLng) startValue).longitude) * fraction + ((LatLng) startValue).longitude);
                }
            });
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new MarkerPositionListener(this));
            // A second animator moves the accuracy circle's radius from its current value to the
            // new accuracy; both animators run for 1000 ms.
            ValueAnimator va = ValueAnimator.ofFloat((float)(accuracyCircle.getRadius()), location.getAccuracy());

            int mDuration = 1000; //in millis
            va.setRepeatCount(0);
            va.setInterpolator(new LinearInterpolator());
            va.addUpdateListener(new CircleRadiusListener(this));
            valueAnimator.setDuration(mDuration);
            valueAnimator.start();
            va.setDuration(mDuration);
            va.start();
            userMarker.setPosition(latLng);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The rotation listener runs only while the activity is resumed; unregistering here stops
        // sensor events in the background.
        sensorManager.unregisterListener(rotationListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        sensorManager.registerListener(rotationListener, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * The map's camera-move listener; CityMarkersCallback reaches the screen through getActivity().
     */
    public abstract static class MapCallbacks implements GoogleMap.OnCameraMoveListener {
        public final GalroTixActivity activity;

        public MapCallbacks(GalroTixActivity activity) {
            this.activity = activity;
        }

        public GalroTixActivity getActivity() {
            return activity;
        }
    }
}
