/*
 * Drives the map screen: it shows the user's position and heading, parkings that are clustered or
 * fanned out into transport markers, a filter card, a transport sheet and a walking route.
 * onCreate gets the view model and requests location, onCreateView wires the views and asks for
 * the map, and onMapReady builds the cluster manager, attaches the data observers, starts loading
 * and installs the camera, marker and map-click listeners. The view model flags isBusy,
 * hasBooking, clusterEnabled and followUser are shared by every handler and decide which branch
 * runs. selectedMarker and selectedTransport are set and cleared together, and parkings move
 * between collapsed and expanded through expandParkings, expandParkingsAndSelect and
 * collapseParkings.
 */
package app.map.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.BitmapDescriptor;
import com.google.android.libraries.maps.model.Circle;
import com.google.android.libraries.maps.model.CircleOptions;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.MapStyleOptions;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.Polyline;
import com.google.android.libraries.maps.model.VisibleRegion;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;

import app.AppCache;
import app.ui.callbacks.TransportCardListener;
import app.parking.map.filter.FilterAdapter;
import app.parking.map.filter.FilterItem;
import app.parking.map.filter.FilterPagerAdapter;
import app.transport.sheet.TransportSheetFragment;
import app.ui.DebouncedClickListener;
import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsReporter;
import app.analytics.EntrySource;
import app.viewmodel.ParkingViewModel;

import app.util.UtilsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import rf.poputi.Data.Models.City;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Transport;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;
import rf.poputi.Views.Gift.GiftActivity;
import rf.poputi.Views.Main.MainActivity;
import rf.poputi.Views.Parking.ParkingActivity;

/**
 * The map field used throughout is not declared here and is inherited from BaseLocationFragment,
 * which also supplies requestLocation and calls onLocationChanged. The map stays null until
 * onMapReady, which is why several paths check it first.
 */
public class MapFragment extends BaseLocationFragment implements OnMapReadyCallback {

    /**
     * Request code for ParkingActivity; onActivityResult acts only on a result carrying this code
     * together with RESULT_OK.
     */
    public static final int PARKING_REQUEST = 157;
    /**
     * Tag under which the single TransportSheetFragment lives in first_fragment_container;
     * showing, hiding and removing the sheet all look it up by this tag.
     */
    private static final String TRANSPORT_CARD_ARG = "transport_card";
    /**
     * Bundle key under which onSaveInstanceState keeps the last known user position and
     * onViewStateRestored reads it back.
     */
    private static final String LATEST_KNOWN_LOCATION = "latest_known_location";
    /**
     * Starts zoomed in; onCameraMove switches it to STATE_WORLD at zoom 8.5 or less and back
     * again, fetching city markers only on the first switch.
     */
    public MapState mapState = MapState.STATE_CITY;
    public View overlayView;
    /**
     * userMarker is created on the first location fix. parkingMarker is the parking tapped while
     * busy, the target of the walking route. selectedMarker is the highlighted transport and must
     * be paired with selectedTransport, whose type rebuilds its normal icon.
     */
    public Marker parkingMarker, userMarker, selectedMarker;
    /**
     * Created together with userMarker; its radius tracks the reported accuracy in metres and is
     * animated on later fixes.
     */
    public Circle accuracyCircle;
    /**
     * The drawn walking route; it is removed whenever a selection is cleared or reset and whenever
     * a parking or idle-state marker is tapped.
     */
    public Polyline routeLine;
    public ParkingViewModel viewModel;
    public TransportCardListener mapInteractionListener;
    public SensorManager sensorManager;
    public AppCompatImageButton navButton;
    public AppCompatImageButton filterButton;
    public AppCompatImageButton giftButton;
    public AppCompatImageButton closeFilterButton;
    public AppCompatImageButton expandButton;
    public LinearLayout distanceLayout;
    public TextView walkDistanceText, walkTimeText;
    public MaterialCardView filterCard;
    public ViewPager filterPager;
    public Toolbar toolbar;
    public TabLayout tabLayout;
    /**
     * Built in onMapReady, so it is null before the map is ready; the expand button and
     * collapseParkings check for that.
     */
    public ClusterManager<Parking> clusterManager;
    public Transport selectedTransport;
    public FilterPagerAdapter filterAdapter;
    public final AnalyticsReporter analytics = new AnalyticsReporter();
    /**
     * One entry per transport type, filled in onCreateView. The same list object is handed to the
     * cluster renderer and to ParkingActivity, and isTransportFiltered reads its selected flags.
     */
    public ArrayList<FilterItem> filterItems = new ArrayList<>();
    public SupportMapFragment mapFragment;
    public View compassView;
    /**
     * Registered in onResume and unregistered in onPause; it turns the flat user marker to the
     * device heading from the rotation vector sensor.
     */
    public SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // A fresh 3x3 rotation matrix, stored row by row in nine floats, is filled on each
            // event.
            float[] mRotationMatrix = new float[9];

            if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) return;

            // Heading events that arrive before the first location fix are dropped because there
            // is no marker to turn.
            if (userMarker == null) return;

            SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
            int mAzimuth;
            int sign;
            // The screen rotation picks which matrix column and which sign give the azimuth. For
            // ROTATION_0 the result is -atan2(R[3], R[0]); for ROTATION_90 it is -atan2(-R[4],
            // -R[1]).
            int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

            //adjust axes
            switch (rotation) {
                case Surface.ROTATION_0:
                    sign = 1;
                    mAzimuth = 0;
                    break;
                case Surface.ROTATION_90:
                    sign = -1;
                    mAzimuth = 1;
                    break;
                case Surface.ROTATION_180:
                    sign = -1;
                    mAzimuth = 0;
                    break;
                case Surface.ROTATION_270:
                    sign = 1;
                    mAzimuth = 1;
                    break;
                default:
                    // An unknown rotation zeroes the sign, so atan2(0, 0) gives 0 and the marker
                    // is turned toward 0 degrees.
                    sign = 0;
                    mAzimuth = 0;
                    break;
            }

            //use arctan to get the azimuth
            double mAzimuthRadians = -Math.atan2(sign * mRotationMatrix[mAzimuth + 3], sign * mRotationMatrix[mAzimuth]);
            Marker marker = userMarker;
            if (marker != null) {
                // The heading is rounded to two decimals before use; for example, 45.678 degrees
                // becomes 45.68.
                float rotationDegrees = (float) Math.round(Math.toDegrees(mAzimuthRadians) * 100.0) / 100.0f;
                // jump across the 180 degree seam instead of turning the long way round
                if (rotationDegrees > 130 && marker.getRotation() < -130 || rotationDegrees < -130 && marker.getRotation() > 130) {
                    // Example: the marker sits at -170 and the new heading is 170. The marker is
                    // set to 170 at once, so the animation then runs from 170 to 170 instead of
                    // sweeping through 340 degrees.
                    marker.setRotation(rotationDegrees);
                }
                // Animates from the marker's current rotation to the new heading over 200 ms;
                // MarkerRotationAnimator applies each value to this marker.
                ValueAnimator rotationAnim = ValueAnimator.ofFloat(marker.getRotation(), rotationDegrees);
                rotationAnim.setRepeatCount(0);
                rotationAnim.setInterpolator(new LinearInterpolator());
                rotationAnim.addUpdateListener(new MarkerRotationAnimator(marker));
                rotationAnim.setDuration(200);
                rotationAnim.start();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    public PendingAction actionListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is not attached to the container here because the fragment manager adds the
        // returned view itself.
        final View v = inflater.inflate(R.layout.fragment_map, container, false);
        toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle("");

        final TextView zoomIn = v.findViewById(R.id.zoomTextView);
        navButton = v.findViewById(R.id.navBtn);
        filterButton = v.findViewById(R.id.filterBtn);
        giftButton = v.findViewById(R.id.giftBtn);
        closeFilterButton = v.findViewById(R.id.closeFilterBtn);
        expandButton = v.findViewById(R.id.expandBtn);
        filterPager = v.findViewById(R.id.filterPager);
        tabLayout = v.findViewById(R.id.tab);
        overlayView = v.findViewById(R.id.indicator);
        filterCard = v.findViewById(R.id.filterCard);

        // Elevation is set in pixels converted from dp, so the shadow looks the same on every
        // screen density.
        giftButton.setElevation(UtilsKt.dpToPx(10));
        giftButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                startActivity(new Intent(getActivity(), GiftActivity.class));
            }
        });

        filterButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The filter card opens only when neither isBusy nor hasBooking is set.
                if (viewModel.hasBooking || viewModel.isBusy) return;
                // Opens with a circular reveal centred on the filter button; the same method with
                // false closes it.
                animateFilterCard(true);
            }
        });

        closeFilterButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                animateFilterCard(false);
            }
        });

        expandButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The expand button toggles clustering. clusterEnabled true means clustered, and the
                // renderer flag mirrors it. The flag must be set before onCameraIdle so the
                // re-render uses the new value.
                if (viewModel.clusterEnabled) {
                    // If the map is not ready yet, clusterEnabled is left as it was, so the next
                    // tap takes this branch again; only the button icon changes.
                    if (clusterManager != null && clusterManager.getRenderer() != null) {
                        viewModel.clusterEnabled = false;
                        ParkingClusterRenderer renderer = (ParkingClusterRenderer) clusterManager.getRenderer();
                        // The renderer keeps its own copy of the flag, which must match the view
                        // model before the forced re-render.
                        renderer.clusterEnabled = viewModel.clusterEnabled;
                        clusterManager.onCameraIdle();
                    }
                    if (!viewModel.isBusy && !viewModel.hasBooking) {
                        // Fans out every visible parking into its transport markers right away,
                        // without waiting for a camera move.
                        expandParkings(MapFragment.this);
                    }
                    // The white icon marks clustering switched off, and the blue icon in the other
                    // branch marks it switched on.
                    expandButton.setImageResource(R.drawable.ic_parking_white);
                } else {
                    if (clusterManager != null && clusterManager.getRenderer() != null) {
                        viewModel.clusterEnabled = true;
                        ParkingClusterRenderer renderer = (ParkingClusterRenderer) clusterManager.getRenderer();
                        renderer.clusterEnabled = viewModel.clusterEnabled;
                        clusterManager.onCameraIdle();
                    }
                    if (!viewModel.isBusy && !viewModel.hasBooking) {
                        // Collapsing is skipped while a transport is selected, so the highlighted
                        // marker is not pulled back into its parking.
                        if (selectedMarker == null && viewModel.clusterEnabled)
                            collapseParkings();
                    }

                    expandButton.setImageResource(R.drawable.ic_parking_blue);

                }
            }
        });

        // Without a user token the nav, filter and gift buttons are hidden; the marker and
        // map-click handlers also return early in that case.
        if (UtilsKt.getUserToken() == null) setButtonsVisible(false);

        navButton.setElevation(UtilsKt.dpToPx(10));
        filterButton.setElevation(UtilsKt.dpToPx(10));
        expandButton.setElevation(UtilsKt.dpToPx(10));
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (userMarker != null) {
                    // Centres on the user at zoom 17. Follow mode is turned back on after the move
                    // only during a rent or booking, because onCameraMove turned it off while the
                    // camera was moving.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            userMarker.getPosition(), 17), new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            if (viewModel.isBusy || viewModel.hasBooking)
                                viewModel.followUser = true;
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

            }
        });

        distanceLayout = v.findViewById(R.id.distanceLayout);
        walkDistanceText = v.findViewById(R.id.walkDistanceText);
        walkTimeText = v.findViewById(R.id.walkTimeText);

        // Kept in a field because onResume and onPause register and unregister the heading
        // listener on it.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // The map is a child fragment from the layout; getMapAsync leads to onMapReady, which
        // builds everything that needs the map.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);


        final ProgressBar loadingIndicator = v.findViewById(R.id.loadingIndicator);
        // Observed with the view lifecycle owner, so the observer is removed when the view is
        // destroyed.
        viewModel.loadingLiveData.observe(getViewLifecycleOwner(), new LoadingBarHandler(loadingIndicator));
        if(mapFragment!=null){
            mapFragment.getMapAsync(this);
        }

        AppBarLayout appBarLayout = v.findViewById(R.id.appBar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appBarLayout.getLayoutParams();
        // Pushes the app bar down by the status bar height so the toolbar is not drawn under it.
        params.topMargin = UtilsKt.getStatusBarHeight();
        appBarLayout.setLayoutParams(params);
        appBarLayout.requestLayout();

        // Route replies from the view model go to RoutePolylineHandler, which works with routeLine
        // and the walk info.
        viewModel.routeLiveData.observe(getViewLifecycleOwner(), new RoutePolylineHandler(this));
        // Builds one transport filter item per type in AppCache, passing the type's key, which
        // isTransportFiltered later compares with each transport's type id.
        for (int key : AppCache.getTransportTypes().keySet()) {
            filterItems.add(new FilterItem(AppCache.getTransportTypes().get(key).getName(), AppCache.getTransportTypes().get(key).getDescr(), true, AppCache.getTransportTypes().get(key).getItem_icon(), R.layout.item_filter_transport, key, true));
        }

        ArrayList<FilterItem> filterItemsZones = new ArrayList<>();
        // The three zone items are built without a key and never join filterItems, so they do not
        // affect isTransportFiltered.
        filterItemsZones.add(new FilterItem(getResources().getString(R.string.parking_zone), getResources().getString(R.string.parking_zone_desc), false, R.drawable.parking_zone, R.layout.item_filter_zone));
        filterItemsZones.add(new FilterItem(getResources().getString(R.string.green_zone), getResources().getString(R.string.green_zone_desc), false, R.drawable.green_zone, R.layout.item_filter_zone));
        filterItemsZones.add(new FilterItem(getResources().getString(R.string.red_zone), getResources().getString(R.string.red_zone_desc), false, R.drawable.red_zone, R.layout.item_filter_zone));

        final FilterAdapter zonesFilterAdapter = new FilterAdapter(filterItemsZones, getContext());
        final FilterAdapter transportFilterAdapter = new FilterAdapter(filterItems, getContext());
        // Only the transport list gets MapFilterListener, so toggling a transport type reaches
        // this fragment, while zone toggles get no listener here.
        transportFilterAdapter.listener = new MapFilterListener(this);
        // The pager shows the zone list first and the transport list second, each with its own tab
        // title.
        filterAdapter = new FilterPagerAdapter(getContext(), new FilterAdapter[]{zonesFilterAdapter, transportFilterAdapter}, new String[]{getResources().getString(R.string.areas), getResources().getString(R.string.filter)});

        filterPager.setAdapter(filterAdapter);
        tabLayout.setupWithViewPager(filterPager);
        // PageIndicatorListener moves overlayView, which animateFilterCard sizes to one tab width.
        filterPager.addOnPageChangeListener(new PageIndicatorListener(this));

        // After the view is recreated while a sheet is still attached, the host is told to hide
        // its own card, as it is whenever a sheet is shown.
        if (getChildFragmentManager().findFragmentByTag(TRANSPORT_CARD_ARG) != null &&
                getChildFragmentManager().findFragmentByTag(TRANSPORT_CARD_ARG).isAdded()) {
            if (mapInteractionListener != null)
                mapInteractionListener.setCardVisible(false);
        }
        return v;
    }
    @Override
    public void onLocationChanged(Location location) {
        LatLng curPos = new LatLng(location.getLatitude(), location.getLongitude());
        // The position is stored before the map check, so getUserLatLng and the saved state have
        // it even before the map is ready.
        viewModel.userLocation = curPos;
        if (map == null) return;
        if (userMarker == null) {
            UtilsKt.isNightVisionEnabled();
            // The first fix creates the user marker. Its tag "me" makes onMarkerClick fall back to
            // the default handling for it.
            userMarker = map.addMarker(new MarkerOptions()
                    .position(curPos)
                    .icon(UtilsKt.drawableToMarkerIcon(getActivity(), R.drawable.ic_me))
                    .title(getResources().getString(R.string.marker_me))
                    .anchor((float) .5, (float) 0.48)
            );

            userMarker.setInfoWindowAnchor((float) 0.5, (float) 0.5);
            userMarker.setTag("me");
            userMarker.setFlat(true);
            // The GPS bearing gives the first heading; after that, sensor events turn the marker.
            userMarker.setRotation(location.getBearing());

            // An accuracy of 0 or less is raised to 1, so the circle always gets a radius of at
            // least one metre.
            if (location.getAccuracy() <= 0)
                location.setAccuracy(1);

            accuracyCircle = map.addCircle(new CircleOptions()
                    .center(curPos)
                    .radius(location.getAccuracy())  // radius in metres
                    .strokeWidth(5)
                    .strokeColor(getResources().getColor(R.color.colorAccent))
                    .fillColor(getResources().getColor(R.color.colorAccentAlpha))
            );

            // The first fix jumps the camera to the user at zoom 13.1 without animation.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(curPos, 13.1f));
        } else {
            // Later fixes glide the marker over one second. The evaluator interpolates latitude
            // and longitude linearly; for example, from (10, 20) to (12, 24) at v = 0.5 it gives
            // (11, 22).
            ValueAnimator markerAnim = new ValueAnimator();
            markerAnim.setObjectValues(userMarker.getPosition(), curPos);
            markerAnim.setEvaluator(new TypeEvaluator<LatLng>() {
                @Override
                public LatLng evaluate(float v, LatLng latLng, LatLng t1) {
                    return new LatLng((t1.latitude - latLng.latitude) * v + latLng.latitude, (t1.longitude - latLng.longitude) * v + latLng.longitude);
                }
            });

            markerAnim.setInterpolator(new LinearInterpolator());
            markerAnim.addUpdateListener(new MarkerPositionAnimator(this));

            if (location.getAccuracy() <= 0)
                location.setAccuracy(1);

            // The accuracy circle's radius animates from its current value to the new accuracy
            // over the same second as the marker.
            ValueAnimator circleAnim = ValueAnimator.ofFloat((float) accuracyCircle.getRadius(), location.getAccuracy());
            circleAnim.setRepeatCount(0);
            circleAnim.setInterpolator(new LinearInterpolator());
            circleAnim.addUpdateListener(new CircleRadiusAnimator(this));

            markerAnim.setDuration(1000);
            markerAnim.start();

            circleAnim.setDuration(1000);
            circleAnim.start();

            // In follow mode the camera jumps to the new fix at zoom 15. Because the camera target
            // then equals userLocation, onCameraMove keeps follow mode on.
            if (viewModel.followUser) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(curPos, 15f));
            }
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        map = googleMap;

        // The 56 dp bottom padding keeps the map's own controls and centre above the bottom bar.
        map.setPadding(UtilsKt.dpToPx(0), UtilsKt.dpToPx(0), UtilsKt.dpToPx(0), UtilsKt.dpToPx(56));
        map.getUiSettings().setMapToolbarEnabled(false);
        Log.d("rf.poputi", "OnMapReady");

        // Check if night mode is enabled
        if (UtilsKt.isNightVisionEnabled()) {
            // Set the map style to night mode
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireActivity(), R.raw.dark_mode));
        } else {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireActivity(), R.raw.light_mode));
        }

        // Find the compass button and adjust its position
        compassView = mapFragment.getView().findViewWithTag("GoogleMapCompass");
        // Restyles the compass view found under the map's own tag "GoogleMapCompass".
        compassView.setBackground(getResources().getDrawable(R.drawable.compass_background_ripple));
        compassView.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) compassView.getLayoutParams();

        // Clear existing rules
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Start and top alignments are dropped and right and bottom are added, so the compass sits
        // at the bottom right, raised by bottomMargin.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.removeRule(RelativeLayout.ALIGN_START);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Adding a rule with the value 0 clears it, so ALIGN_PARENT_START cannot pull the compass
        // back to the left.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, 0); // Clear rule
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); // Add bottom alignment
        layoutParams.rightMargin = UtilsKt.dpToPx(16);
        // Calculate the middle-right position
        int bottomMargin = 0;

        // With the nav button shown, the margin is its Y plus 16 dp plus 40 dp. Example at density
        // 3 with Y = 1200 px: 1200 + 48 + 120 = 1368 px.
        if (navButton.getVisibility() == View.VISIBLE) {
            int navButtonY = (int) navButton.getY();
            bottomMargin = navButtonY + UtilsKt.dpToPx(16);
            layoutParams.bottomMargin = bottomMargin + UtilsKt.dpToPx(40);
        } else {
            // With the nav button hidden, the margin is half the map view's height plus 40 dp. If
            // the map view is missing, the margin stays as it was.
            int screenHeight = 0;
            if (mapFragment != null && mapFragment.getView() != null) {
                screenHeight = mapFragment.getView().getHeight();
                bottomMargin = screenHeight / 2;
                layoutParams.bottomMargin = bottomMargin + UtilsKt.dpToPx(40);
            }
        }

        layoutParams.height = UtilsKt.dpToPx(40);
        layoutParams.width = UtilsKt.dpToPx(40);
        compassView.setElevation(UtilsKt.dpToPx(10));
        compassView.setLayoutParams(layoutParams);
        compassView.requestLayout();

        // The cluster manager only exists from here on, which is why clustering and marker
        // handling depend on onMapReady having run.
        clusterManager = new ClusterManager<>(getActivity(), googleMap);

        // Each observer is attached only if its LiveData has no active observer yet, so a repeated
        // onMapReady does not add a second handler.
        if(!viewModel.parkingsLiveData.hasActiveObservers()) {
            viewModel.parkingsLiveData.observe(getViewLifecycleOwner(), new ParkingResponseHandler(this));
        }
        if(!viewModel.transportLiveData.hasActiveObservers()){
            viewModel.transportLiveData.observe(getViewLifecycleOwner(), new TransportCardHandler(this));
        }
        if(!viewModel.areasLiveData.hasActiveObservers()) {
            viewModel.areasLiveData.observe(getViewLifecycleOwner(), new AreaPolygonHandler(this));
        }
        // Loading starts after the three observers are attached, so the replies reach
        // ParkingResponseHandler, TransportCardHandler and AreaPolygonHandler.
        viewModel.loadAll();


        // The renderer receives filterItems itself, so a filter change shows on the next cluster()
        // call, as refreshFilterViews does.
        ParkingClusterRenderer<Parking> clusterRenderer = new ParkingClusterRenderer<>(getContext(), googleMap, clusterManager, filterItems);
        clusterManager.setRenderer(clusterRenderer);
        // The clustering algorithm is sized to the screen in pixels, so it clusters only what fits
        // the current view.
        clusterManager.setAlgorithm(new NonHierarchicalViewBasedAlgorithm(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));

        // The cluster manager re-clusters whenever the camera stops; STATE_WORLD handling detaches
        // it briefly and then puts it back.
        googleMap.setOnCameraIdleListener(clusterManager);
        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<Parking>() {
            @Override
            public boolean onClusterClick(Cluster<Parking> cluster) {
                // Tapping a cluster zooms 3.5 levels closer on its centre, for example from 12 to
                // 15.5. Returning true stops the default marker handling.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), googleMap.getCameraPosition().zoom + (float) 3.5));
                return true;
            }
        });

        // Zoom level 2 is the furthest the user can zoom out.
        googleMap.setMinZoomPreference(2);

        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // A camera move away from the user's last fix ends follow mode; the follow jumps
                // in onLocationChanged centre on that fix and keep it.
                if (!map.getCameraPosition().target.equals(viewModel.userLocation)) viewModel.followUser = false;
                // The visible bounds are read before the zoom checks and later used to mark each
                // parking visible or not.
                VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
                // At zoom 8.5 or less, with nothing busy or booked, the map switches to city
                // markers. The city fetch happens only on the CITY to WORLD transition. The early
                // return skips parking visibility and expansion while zoomed out.
                if (googleMap.getCameraPosition().zoom <= 8.5
                        && !viewModel.isBusy && !viewModel.hasBooking) {
                    // The city fetch and its marker handler start only on the city-to-world
                    // change, not on every camera move while zoomed out.
                    if (mapState == MapState.STATE_CITY) {
                        mapState = MapState.STATE_WORLD;
                        // CityMarkerHandler gets a Linear interpolator that carries this fragment,
                        // plus the map to draw the city markers on.
                        viewModel.fetchCities().observe(getViewLifecycleOwner(), new CityMarkerHandler(new LatLngInterpolator.Linear(MapFragment.this), googleMap));
                    }
                    return;
                } else if (mapState == MapState.STATE_WORLD) {
                    // Zooming back in shows the parking markers again and removes the city
                    // markers, with the idle listener detached in between and re-attached at the
                    // end.
                    mapState = MapState.STATE_CITY;
                    if (clusterManager != null) {
                        clusterManager.getClusterMarkerCollection().showAll();
                        clusterManager.getMarkerCollection().showAll();
                        map.setOnCameraIdleListener(null);
                    }

                    // The city markers are taken from the current value of fetchCities, whose
                    // reply data is read as a City array.
                    if (viewModel.fetchCities() != null && viewModel.fetchCities().getValue() != null) {
                        for (City city : (City[]) ((SimpleResponse) viewModel.fetchCities().getValue()).getData()) {
                            city.getMarker().remove();
                        }
                    }
                    map.setOnCameraIdleListener(clusterManager);

                }

                // Each parking's visible flag is set from the current bounds; expandParkings,
                // expandParkingsAndSelect and collapseParkings all branch on it.
                for (int i = 0; i < viewModel.parkings.size(); i++) {
                    LatLng latLng = new LatLng(viewModel.parkings.get(i).getLatitude(), viewModel.parkings.get(i).getLongitude());
                    if (visibleRegion.latLngBounds.contains(latLng)) {
                        viewModel.parkings.get(i).setVisible(true);
                    } else {
                        viewModel.parkings.get(i).setVisible(false);
                    }
                }

                // Parkings expand either when zoomed to 17.5 or closer or when clustering was
                // switched off with the expand button (clusterEnabled false).
                if (googleMap.getCameraPosition().zoom >= 17.5 || !viewModel.clusterEnabled) {
                    // Expanding is skipped during a rent or booking. onCameraIdle is forced right
                    // after, so the renderer redraws with the expanded parkings.
                    if (!viewModel.isBusy && !viewModel.hasBooking) {
                        expandParkings(MapFragment.this);
                        clusterManager.onCameraIdle();

                    }
                } else if (!viewModel.isBusy && !viewModel.hasBooking) {
                    // Below zoom 17.5 with clustering on, the parkings are folded back unless a
                    // transport is selected.
                    if (selectedMarker == null && viewModel.clusterEnabled)
                        collapseParkings();

                }

            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // The cluster manager sees every tap first, before the tag-based handling below.
                clusterManager.onMarkerClick(marker);
                // Without a user token every marker tap is consumed and nothing else happens.
                if (UtilsKt.getUserToken() == null) {
                    return true;
                }

                // Tags decide the action: "me" keeps the default handling, "city" zooms to 12,
                // tags containing "parking" open ParkingActivity, and parking-id.serial tags
                // select a transport. A marker with no tag is consumed.
                if (marker.getTag() != null) {
                    if (marker.getTag().equals("me")) {
                        return false;
                    }
                    if (marker.getTag().equals("city")) {
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 12f));
                        return true;
                    }
                    // While busy, tapping a parking asks for a walking route from the user's
                    // marker to that parking, once a fix has placed that marker.
                    if (viewModel.isBusy) {
                        // The walking route is requested only if a location fix has placed
                        // userMarker, since it is the route's start.
                        if (marker.getTag().toString().contains("parking") && userMarker != null) {
                            parkingMarker = marker;
                            viewModel.loadRoute(userMarker.getPosition(), parkingMarker.getPosition());
                            analytics.reportEvent(AnalyticsEvent.goToParking);
                        }
                    }
                    // During a rent or booking a transport tap returns false here, so the route
                    // stays and the selection below is not changed; in every other case the route
                    // is removed.
                    if (!viewModel.isBusy && !viewModel.hasBooking || marker.getTag().toString().contains("parking")) {
                        if (routeLine != null)
                            routeLine.remove();
                    } else {
                        return false;
                    }
                    if (marker.getTag().toString().contains("parking")) {
                        // The text after the first dot is the parking id; a tag like parking.42
                        // gives 42, which is sent to ParkingActivity along with the current
                        // filters.
                        String[] parts = marker.getTag().toString().split("\\.");
                        String parkingId = parts[1];
                        // A chosen parking comes back through onActivityResult, which calls
                        // selectParking.
                        startActivityForResult(
                                new Intent(getContext(), ParkingActivity.class)
                                        .putExtra("parking_transport", (long) Long.valueOf(parkingId))
                                        .putParcelableArrayListExtra("filter_current", filterItems)
                                        .putExtra("is_from_rent", viewModel.isBusy || viewModel.hasBooking), PARKING_REQUEST);
                        return false;
                    } else {

                        // The previously selected transport gets its normal rating icon back
                        // before a new one is highlighted.
                        if (selectedMarker != null && selectedTransport != null) {
                            Marker prev = selectedMarker;
                            prev.setIcon(UtilsKt.createRatingMarker(getActivity(), AppCache.getTransportTypes().get(selectedTransport.getType_id()).getMarker_icon(), selectedTransport.getVoltage()));
                        }
                    }
                } else {
                    return true;
                }

                // Transport tags are built as parking id, a dot and the serial number; for
                // example, 12.AB7 looks up parking 12 and serial AB7.
                String tag = marker.getTag().toString();
                Parking parking = viewModel.findParking(Integer.valueOf(tag.split("\\.")[0]));
                if (parking == null) return true;

                String serial_num = marker.getTag().toString().substring(marker.getTag().toString().indexOf(".") + 1).trim();
                // The serial is matched against the parking's transports; the match becomes the
                // selection, gets the selected icon and opens the sheet.
                for (int i = 0; i < parking.getTransport().length; i++) {
                    if (parking.getTransport()[i].getSerial_num().equals(serial_num)) {
                        selectedTransport = parking.getTransport()[i];
                        selectedMarker = marker;
                        marker.setIcon(UtilsKt.drawableToMarkerIcon(getContext(), AppCache.getTransportTypes().get(selectedTransport.getType_id()).getMarker_icon_selected()));
                        analytics.reportEntrySource(EntrySource.fromMap);
                        showTransportCard(selectedTransport, false);
                        return false;
                    }
                }
                // If no transport matches, the tap falls through to the default handling with the
                // selection unchanged.
                return false;
            }
        });

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Signed-out users cannot clear anything by tapping the map.
                if (UtilsKt.getUserToken() == null) {
                    return;
                }
                // During a rent a map tap clears things only if a parking route target exists;
                // otherwise the tap does nothing.
                if (viewModel.isBusy) {
                    if (parkingMarker != null)
                        clearSelection();
                    else
                        return;
                }
                // When neither busy nor booked, any map tap clears the selection.
                if (!viewModel.isBusy && !viewModel.hasBooking) {
                    clearSelection();
                }
            }
        });


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a known position is saved; without one the key is left out.
        final LatLng location = viewModel.userLocation;
        if (location != null) {
            outState.putParcelable(LATEST_KNOWN_LOCATION, location);
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedState) {
        super.onViewStateRestored(savedState);
        // Bundle.getParcelable returns null for a missing key, so a restore without a saved fix
        // sets userLocation to null.
        if (savedState != null) {
            viewModel.userLocation =
                    savedState.getParcelable(LATEST_KNOWN_LOCATION);
        }
    }

    /**
     * The route from the user to the selected marker is requested first, whenever both markers
     * exist. The sheet itself is added only while the fragment is added and resumed, but the host
     * card is hidden in either case.
     */
    public final void showTransportCard(Transport transport, boolean fromRent) {
        if (userMarker != null && selectedMarker != null)
            viewModel.loadRoute(userMarker.getPosition(), selectedMarker.getPosition());
        if (isAdded() && isResumed()) {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            Fragment fragment = new TransportSheetFragment();
            Bundle bundle = new Bundle();
            // The sheet gets a one-item transport list under transport_arg and the rent flag under
            // rent_arg; replace ensures only one sheet sits in the container.
            bundle.putParcelableArrayList("transport_arg", new ArrayList<>(Arrays.asList(transport)));
            bundle.putBoolean("rent_arg", fromRent);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.first_fragment_container, fragment, TRANSPORT_CARD_ARG);
            fragmentTransaction.commit();
        }
        if (mapInteractionListener != null)
            mapInteractionListener.setCardVisible(false);
    }


    /**
     * Requires selectedTransport to be set whenever selectedMarker is, because its type and
     * voltage rebuild the marker icon. The sheet is hidden only when nothing is busy or booked.
     */
    public final void clearSelection() {
        // The sheet is hidden through its bottom sheet behaviour, not removed, so it stays
        // attached under TRANSPORT_CARD_ARG.
        if (getChildFragmentManager().findFragmentByTag(TRANSPORT_CARD_ARG) != null) {
            if (!viewModel.isBusy && !viewModel.hasBooking) {
                TransportSheetFragment fragment = (TransportSheetFragment) getChildFragmentManager().findFragmentByTag(TRANSPORT_CARD_ARG);
                fragment.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            }
        }
        if (selectedMarker != null)
            selectedMarker.setIcon(UtilsKt.createRatingMarker(getActivity(), AppCache.getTransportTypes().get(selectedTransport.getType_id()).getMarker_icon(), selectedTransport.getVoltage()));
        if(map!=null) {
            // Uses the same 17.5 zoom threshold and clustering flag as onCameraMove, so clearing a
            // selection folds the parkings only where a camera move would too.
            if (map.getCameraPosition().zoom < 17.5 && viewModel.clusterEnabled) {
                collapseParkings();
            }
        }

        if (routeLine != null)
            routeLine.remove();

        // The selected marker is dropped, and the parking target's info window is closed before it
        // is released.
        selectedMarker = null;
        if (parkingMarker != null)
            parkingMarker.hideInfoWindow();
        parkingMarker = null;
    }

    /**
     * Expanded parkings fold back in two ways. Off-screen ones drop their transport markers at
     * once, while on-screen ones fade their parking marker in and slide each transport marker back
     * to the parking centre, removing it when the slide ends.
     */
    public final void collapseParkings() {
        for (int j = 0; j < viewModel.parkings.size(); j++) {
            if (!viewModel.parkings.get(j).isVisible() && viewModel.parkings.get(j).isExpanded()) {
                // The parking icon is redrawn only when its marker is in the cluster manager's
                // individual-marker collection. The count covers transports of selected types; for
                // example, five transports of which three pass the filter shows 3.
                if (clusterManager != null && clusterManager.getMarkerCollection().getMarkers().contains(viewModel.parkings.get(j).getMarker())) {
                    int transports = 0;
                    for (Transport t : viewModel.parkings.get(j).getTransport()) {
                        if (isTransportFiltered(t))
                            transports++;
                    }
                    viewModel.parkings.get(j).getMarker().setIcon(
                            UtilsKt.createParkingMarker(getContext(), transports, false));

                }
                viewModel.parkings.get(j).setExpanded(false);
                for (Transport t : viewModel.parkings.get(j).getTransport()) {
                    if (t.getMarker() != null)
                        t.getMarker().remove();
                }
            }
            if (viewModel.parkings.get(j).isExpanded() && viewModel.parkings.get(j).isVisible()) {
                viewModel.parkings.get(j).setExpanded(false);
                if (clusterManager != null && clusterManager.getMarkerCollection().getMarkers().contains(viewModel.parkings.get(j).getMarker())) {
                    int transports = 0;
                    for (Transport t : viewModel.parkings.get(j).getTransport()) {
                        if (isTransportFiltered(t))
                            transports++;
                    }
                    viewModel.parkings.get(j).getMarker().setIcon(
                            UtilsKt.createParkingMarker(getContext(), transports, false));
                }
                // Fades the parking marker from transparent back to opaque over 350 ms while its
                // transports slide home.
                ObjectAnimator alpha = ObjectAnimator.ofFloat(viewModel.parkings.get(j).getMarker(), "alpha", 0f, 1f);
                alpha.setDuration(350).start();

                for (Transport t : viewModel.parkings.get(j).getTransport()) {
                    animateMarkerMove(new LatLng(viewModel.parkings.get(j).getLatitude(), viewModel.parkings.get(j).getLongitude()), t.getMarker(), true, false, false);
                }
            }
        }
    }

    /**
     * Prefers the position kept in the view model, falls back to the user marker, and returns null
     * before any fix.
     */
    public LatLng getUserLatLng(){
        if( viewModel != null && viewModel.userLocation != null){
            return  viewModel.userLocation;
        }
        if(userMarker!=null && userMarker.getPosition()!=null) return  userMarker.getPosition();
        return null;
    }

    /**
     * The trip is moved onto its transport so the sheet receives one transport carrying its trip,
     * without the trip pointing back to it. Unlike showTransportCard, no rent flag is passed and
     * no route is requested.
     */
    public void showTripCard(Trip trip) {

        Transport transport = trip.getTransport();
        trip.setTransport(null);
        transport.setTrip(trip);
        ArrayList<Transport> arrayList = new ArrayList<>(Collections.singletonList(transport));
        if (isAdded()) {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            Fragment fragment = new TransportSheetFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("transport_arg", arrayList);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.first_fragment_container, fragment, TRANSPORT_CARD_ARG);
            fragmentTransaction.commit();
        }
        if (mapInteractionListener != null)
            mapInteractionListener.setCardVisible(false);
    }

    /**
     * Removes the selected marker from the map instead of restoring its icon, then folds the
     * parkings and switches to follow and busy mode.
     */
    public void resetSelection() {
        if (selectedMarker != null)
            selectedMarker.remove();
        selectedMarker = null;
        if (routeLine != null)
            routeLine.remove();
        animateWidth(distanceLayout, false);
        collapseParkings();
        viewModel.followUser = true;
        viewModel.isBusy = true;
    }

    /**
     * When markRentForParking is true, the busy and booking flags are cleared before clearSelection
     * and the data reload. The sheet is removed first; the host card is shown again at the end.
     */
    public void hideTransportCard(boolean markRentForParking) {
        animateWidth(distanceLayout, false);
        if (getChildFragmentManager().findFragmentByTag(TRANSPORT_CARD_ARG) != null &&
                getChildFragmentManager().findFragmentByTag(TRANSPORT_CARD_ARG).isAdded()) {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            // The pending removal is committed before the flags below change.
            fragmentTransaction.remove(getChildFragmentManager().findFragmentByTag(TRANSPORT_CARD_ARG));
            fragmentTransaction.commit();
        }

        if (markRentForParking) {
            if (selectedMarker != null)
                selectedMarker.remove();
            selectedMarker = null;

            viewModel.hasBooking = false;
            viewModel.isBusy = false;
            viewModel.loadAll();
            // When the host is MainActivity, its view model is refreshed too, so it sees the ended
            // rent.
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).viewModel.refresh();
            }
        }
        // clearSelection runs after the flags are reset, so with markRentForParking it takes the
        // idle path and may fold the parkings.
        clearSelection();
        if (mapInteractionListener != null)
            mapInteractionListener.setCardVisible(true);

    }


    /**
     * A callback held in actionListener and run once by ParkingResponseHandler.
     */
    public interface PendingAction {
        void execute();
    }

    /**
     * The action runs once, after the next parking reply has been clustered (ParkingResponseHandler).
     */
    public void setActionListener(PendingAction actionListener) {
        this.actionListener = actionListener;
    }

    public ParkingViewModel getViewModel() {
        return viewModel;
    }

    /**
     * The reveal centre is the filter button's middle, moved 8 dp down. The radius is hypot(screen
     * width, button's screen Y); for 1080 and 200 that is about 1098 px. Opening grows from 0 to
     * that radius and closing shrinks back to 0.
     */
    public final void animateFilterCard(boolean visible) {

        int width = getResources().getDisplayMetrics().widthPixels;
        final int[] myLocation = new int[2];
        filterButton.getLocationOnScreen(myLocation);
        int centerX = myLocation[0] + (filterButton.getWidth() / 2);
        int centerY = (filterButton.getHeight() / 2) + UtilsKt.dpToPx(8);

        int radius = (int) Math.hypot(width, myLocation[1]);

        int startRadius = visible ? 0 : radius;
        int endRadius = visible ? radius : 0;
        Animator anim = ViewAnimationUtils.createCircularReveal(filterCard, centerX, centerY, startRadius, endRadius);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (visible) {
                    // The indicator is sized only once: after layout it gets one tab's width, for
                    // example 800 / 2 = 400 px with two tabs.
                    if (overlayView.getWidth() == 0) {
                        overlayView.post(new Runnable() {
                            @Override
                            public void run() {
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlayView.getLayoutParams();
                                int width = tabLayout.getWidth() / tabLayout.getTabCount();
                                params.width = width;
                                overlayView.setLayoutParams(params);
                            }
                        });
                    }
                }

                if (!visible) {
                    // The card is hidden only after the closing animation ends; it is made visible
                    // before each start so the closing reveal has something to draw.
                    filterCard.setVisibility(View.GONE);
                }

            }
        });
        filterCard.setVisibility(View.VISIBLE);
        anim.start();
    }

    /**
     * With scale 0 the view is squeezed to 40 dp wide and grows to full size in 200 ms, then
     * widens through animateWidth. With scale 1 it shrinks away to nothing, which is how
     * animateWidth ends a collapse.
     */
    public final void scaleButton(final View button, float scale) {
        if (scale == 0) {
            ViewGroup.LayoutParams params = button.getLayoutParams();
            params.width = UtilsKt.dpToPx(40);
            button.setLayoutParams(params);
        }
        button.setScaleX(scale);
        button.setScaleY(scale);
        button.animate().setDuration(200).setInterpolator(new LinearInterpolator()).scaleX(1 - scale).scaleY(1 - scale).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (scale == 0) {
                    if (getContext() != null) {
                        animateWidth(button, true);
                    }
                }
            }
        }).start();
    }

    /**
     * Distance is shown in metres below 1000 and in kilometres with one decimal from 1000 on; for
     * example, 1500 gives 1.5 with the km string. A zero value leaves the old text in place.
     */
    public final void showWalkInfo(long dist, long duration) {

        // Display distance text
        if (dist != 0) {
            if (dist > 999) {
                walkDistanceText.setText((String.format("%.1f", (float) dist / 1000)) + " " +
                        getResources().getString(R.string.km));
            } else {
                walkDistanceText.setText(dist + " " + getResources().getString(R.string.m));
            }
        }
        // Display walking time text
        if (duration != 0) {

            // Durations under 60 use the sec string. From there the value is divided down: 600
            // gives 10 min, 90000 gives 25 hour, and a value of 356 or more days gives the
            // infinity sign with the min string.
            if (duration >= 60) {
                if (duration / 60 < 60) {
                    walkTimeText.setText(duration / 60 + " " + getResources().getString(R.string.min));
                } else if (duration / 3600 < 60) {
                    walkTimeText.setText((duration / 3600) + " " + getResources().getString(R.string.hour));

                } else {
                    if (duration / 86400 < 356) {
                        walkTimeText.setText((duration / 86400) + " " + getResources().getString(R.string.days));
                    } else {
                        walkTimeText.setText("∞ " + getResources().getString(R.string.min));
                    }
                }
            } else {
                walkTimeText.setText(duration + " " + getResources().getString(R.string.sec));

            }
        }
        // The distance block is shown and then popped in: it scales up from 40 dp and then widens
        // to its content.
        distanceLayout.setVisibility(View.VISIBLE);
        scaleButton(distanceLayout, 0);
    }

    /**
     * Redraws the parking markers through the cluster renderer, whose counts follow the filter
     * items. In STATE_WORLD the parking markers stay hidden under the city markers, so nothing is
     * redrawn there.
     */
    public void refreshFilterViews() {
        if (clusterManager != null && mapState == MapState.STATE_CITY)
            clusterManager.cluster();
    }

    /**
     * Only the nav, filter and gift buttons are toggled; the expand button is left as it is.
     */
    public void setButtonsVisible(boolean visible) {
        if (navButton != null)
            navButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (filterButton != null)
            filterButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (giftButton != null)
            giftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onProcessTypeChanged(int position) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ParkingActivity returns the chosen serial and the parking model, which selectParking
        // uses to zoom, expand and highlight that transport.
        if (requestCode == PARKING_REQUEST && resultCode == Activity.RESULT_OK) {
            analytics.reportEntrySource(EntrySource.fromParking);
            String parkingSerialNum = data.getStringExtra("parking_choose");
            Parking parking = data.getParcelableExtra("parking_choose_model");
            selectParking(parkingSerialNum, parking, false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TransportCardListener; any other host makes attach
        // throw a RuntimeException.
        if (context instanceof TransportCardListener) {
            mapInteractionListener = (TransportCardListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMapInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment and created before onCreateView, which uses it
        // straight away.
        viewModel = new ViewModelProvider(this).get(ParkingViewModel.class);
        requestLocation();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped on detach; every use checks it for null.
        mapInteractionListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The heading listener is paired with onResume so no sensor events arrive while the
        // fragment is paused.
        sensorManager.unregisterListener(sensorListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        requestLocation();
        // Location is requested again on each resume, and the rotation vector sensor is registered
        // at the normal rate.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL);

    }

    /**
     * Slides the marker from its current position to the target over 450 ms with an accelerating
     * pace. clear removes the marker at the end, used when folding back. go zooms to 18 on the
     * marker and shows the sheet for selectedTransport, used for the transport picked in
     * expandParkingsAndSelect.
     */
    public void animateMarkerMove(LatLng position, final Marker marker, final boolean clear, final boolean go, final boolean fromRent) {
        if (marker != null) {
            // Set start and end positions for the animation
            final LatLngInterpolator.Linear interpolator =
                    new LatLngInterpolator.Linear();
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(position.latitude, position.longitude);

            double startRotation = marker.getRotation();

            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(450);
            valueAnimator.setInterpolator(new AccelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        // Exceptions thrown while moving the marker are caught and ignored, so the
                        // animation runs on.
                        float v = animation.getAnimatedFraction();
                        LatLng newPosition = interpolator.computeNewPosition(startPosition, endPosition, v);
                        marker.setPosition(newPosition);
                    } catch (Exception ex) {
                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // The zoom and the sheet need the map, so without it the go step is skipped.
                    if (go ) {
                        if(map!=null) {
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18));
                            showTransportCard(selectedTransport, fromRent);
                        }
                    }


                    if (clear && marker != null) {
                        marker.remove();
                    }

                }
            });
            valueAnimator.start();
        }
    }

    public interface LatLngInterpolator {
        class Linear implements LatLngInterpolator {
            /**
             * The map whose city markers CityMarkerHandler draws; null when built only to move a marker.
             */
            public MapFragment mapFragment;

            public Linear() {
            }

            public Linear(MapFragment mapFragment) {
                this.mapFragment = mapFragment;
            }

            /**
             * Latitude moves straight toward the target, while longitude takes the shorter way
             * round. From 170 to -170 the difference is -340, which becomes 20, so at v = 0.5 the
             * longitude is 180.
             */
            @Override
            public LatLng computeNewPosition(LatLng startPosition, LatLng endPosition, float v) {
                double lat = (endPosition.latitude - startPosition.latitude) * v
                        + startPosition.latitude;

                // take the short way across the 180th meridian
                double diff = endPosition.longitude - startPosition.longitude;
                if (Math.abs(diff) > 180) {
                    diff -= Math.signum(diff) * 360;
                }
                double lng = diff * v + startPosition.longitude;

                return new LatLng(lat, lng);
            }
        }

        LatLng computeNewPosition(LatLng startPosition, LatLng endPosition, float v);
    }

    /**
     * Animates the view's width between 40 dp and its measured content width over 250 ms. With
     * revers true it grows, then the width is set back to WRAP_CONTENT. With revers false it
     * shrinks to 40 dp and scaleButton(target, 1) then scales it away. For example, at density 3 a
     * 300 px measure grows from 120 px to 300 px.
     */
    public final void animateWidth(final View target, final boolean revers) {
        target.measure(ViewGroup.LayoutParams.WRAP_CONTENT, UtilsKt.dpToPx(35));
        int width = target.getMeasuredWidth();
        ValueAnimator heightAnimator = ValueAnimator.ofInt(revers ? UtilsKt.dpToPx(40) : width, !revers ? UtilsKt.dpToPx(40) : width);
        heightAnimator.setInterpolator(new AccelerateInterpolator());
        heightAnimator.setDuration(250);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = target.getLayoutParams();
                params.width = (Integer) animation.getAnimatedValue();
                target.setLayoutParams(params);
            }
        });

        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup.LayoutParams params = target.getLayoutParams();
                if (revers) {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                if (!revers) {
                    params.width = UtilsKt.dpToPx(40);
                    scaleButton(target, 1);
                }
            }
        });
        heightAnimator.start();
    }

    /**
     * Clears the old selection, stores the fresh parking, closes the filter card, then zooms to
     * the parking at 16.5 and selects the transport once the camera stops. fromQR is reported to
     * analytics and passed on as the rent flag; if the map is not ready, nothing is expanded.
     */
    public void selectParking(final String serialNumber, Parking parking, boolean fromQR) {
        if (fromQR) analytics.reportEntrySource(EntrySource.fromQR);
        clearSelection();
        if (viewModel != null)
            viewModel.updateParking(parking);
        if (filterCard.getVisibility() == View.VISIBLE) {
            animateFilterCard(false);
        }
        if(map!=null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(parking.getLatitude(), parking.getLongitude()), 16.5f), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    expandParkingsAndSelect(MapFragment.this, serialNumber, fromQR);
                }

                @Override
                public void onCancel() {
                }
            });
        }

    }

    /**
     * Works on visible parkings only, whose flags onCameraMove set during the zoom. Unexpanded
     * ones get a marker for each filtered transport; the one whose serial matches gets the
     * selected icon and go set, so the camera and sheet follow its slide. Already expanded ones
     * are selected directly: zoom 18, selected icon and sheet.
     */
    public static void expandParkingsAndSelect(MapFragment fragment, String serialNumber, boolean fromRent) {

        for (int j = 0; j < fragment.viewModel.parkings.size(); j++) {
            if (fragment.viewModel.parkings.get(j).isVisible() && !fragment.viewModel.parkings.get(j).isExpanded()) {
                fragment.viewModel.parkings.get(j).setExpanded(true);
                // The parking marker fades to half opacity over 350 ms;
                // ParkingExpandSelectAnimationListener handles the end of the fade.
                ObjectAnimator alpha = ObjectAnimator.ofFloat(fragment.viewModel.parkings.get(j).getMarker(), "alpha", 1f, 0.5f);
                alpha.addListener(new ParkingExpandSelectAnimationListener(fragment, fragment.viewModel.parkings.get(j)));
                alpha.setDuration(350).start();

                for (Transport t : fragment.viewModel.parkings.get(j).getTransport()) {
                    if (fragment.isTransportFiltered(t)) {
                        BitmapDescriptor icon = null;
                        boolean selected = false;
                        if (t.getSerial_num().equals(serialNumber)) {
                            icon = UtilsKt.drawableToMarkerIcon(fragment.getContext(), AppCache.getTransportTypes().get(t.getType_id()).getMarker_icon_selected());
                            selected = true;
                        } else {
                            icon = UtilsKt.createRatingMarker(fragment.getContext(), AppCache.getTransportTypes().get(t.getType_id()).getMarker_icon(), t.getVoltage());
                        }
                        Marker marker = fragment.map.addMarker(new MarkerOptions()
                                .position(new LatLng(fragment.viewModel.parkings.get(j).getLatitude(), fragment.viewModel.parkings.get(j).getLongitude()))
                                .icon(icon)
                                .anchor((float) 0.5, (float) 0.5)
                                .zIndex(2));
                        marker.setInfoWindowAnchor((float) -0.4, 0);
                        fragment.animateMarkerMove(new LatLng(t.getLatitude(), t.getLongitude()), marker, false, selected, fromRent);
                        t.setMarker(marker);
                        // The tag is the parking id, a dot and the serial number, which
                        // onMarkerClick splits to find the parking and the transport.
                        marker.setTag(fragment.viewModel.parkings.get(j).getParking_id() + "." + t.getSerial_num());
                        if (t.getSerial_num().equals(serialNumber)) {
                            fragment.selectedMarker = marker;
                            fragment.selectedTransport = t;
                        }
                    }
                }
            } else if (fragment.viewModel.parkings.get(j).isVisible() && fragment.viewModel.parkings.get(j).isExpanded()) {
                for (Transport t : fragment.viewModel.parkings.get(j).getTransport()) {
                    if (t.getSerial_num().equals(serialNumber)) {
                        fragment.selectedMarker = t.getMarker();
                        fragment.selectedTransport = t;
                        fragment.map.animateCamera(CameraUpdateFactory.newLatLngZoom(t.getMarker().getPosition(), 18.0f));
                        fragment.selectedTransport.getMarker().setIcon(UtilsKt.drawableToMarkerIcon(fragment.getContext(), AppCache.getTransportTypes().get(t.getType_id()).getMarker_icon_selected()));
                        fragment.showTransportCard(fragment.selectedTransport, fromRent);
                    }
                }
            }
        }
    }

    /**
     * Same fan-out as expandParkingsAndSelect, without a selection: each filtered transport starts
     * at the parking centre with its rating icon and slides to its own position.
     */
    public static void expandParkings(MapFragment fragment) {

        for (int j = 0; j < fragment.viewModel.parkings.size(); j++) {
            if (fragment.viewModel.parkings.get(j).isVisible() && !fragment.viewModel.parkings.get(j).isExpanded()) {
                fragment.viewModel.parkings.get(j).setExpanded(true);
                // Fades the parking marker to half opacity; ParkingExpandAnimationListener handles
                // the end of the fade.
                ObjectAnimator alpha = ObjectAnimator.ofFloat(fragment.viewModel.parkings.get(j).getMarker(), "alpha", 1f, 0.5f);
                alpha.addListener(new ParkingExpandAnimationListener(fragment, fragment.viewModel.parkings.get(j)));
                alpha.setDuration(350).start();

                for (Transport t : fragment.viewModel.parkings.get(j).getTransport()) {
                    if (fragment.isTransportFiltered(t)) {
                        Marker marker = fragment.map.addMarker(new MarkerOptions()
                                .position(new LatLng(fragment.viewModel.parkings.get(j).getLatitude(), fragment.viewModel.parkings.get(j).getLongitude()))
                                .icon(UtilsKt.createRatingMarker(fragment.getActivity(), AppCache.getTransportTypes().get(t.getType_id()).getMarker_icon(), t.getVoltage()))
                                .anchor((float) 0.5, (float) 0.7)
                                .zIndex(2));
                        marker.setInfoWindowAnchor((float) -0.4, 0);
                        fragment.animateMarkerMove(new LatLng(t.getLatitude(), t.getLongitude()), marker, false, false, false);
                        t.setMarker(marker);
                        marker.setTag(fragment.viewModel.parkings.get(j).getParking_id() + "." + t.getSerial_num());
                    }
                }
            }
        }
    }

    /**
     * Returns true when a selected transport filter item has the transport's type id as its value.
     * With an empty list or nothing selected, every transport is filtered out and gets no marker
     * or count.
     */
    public final boolean isTransportFiltered(Transport transport) {
        for (FilterItem filterItem : filterItems) {
            if (((Integer) filterItem.value).intValue() == transport.getType_id() && filterItem.selected) {
                return true;
            }
        }
        return false;
    }

    /**
     * STATE_CITY shows parkings and STATE_WORLD shows city markers; onCameraMove switches between
     * them at zoom 8.5, and refreshFilterViews clusters only in STATE_CITY.
     */
    public enum MapState {
        STATE_CITY, STATE_WORLD
    }
}
