/*
 * Shows the instruction pages for a model type taken from AppCache, either the model ones or the
 * trip-ending ones, and on the ending path leads on to taking a photo. The base class tracks
 * location the whole time, so the latest fix can go with the photo into the trip-end request. That
 * request goes through ApiClient, while EndTripViewModel's live data drives a progress dialog and
 * loading text. Depending on shouldSavePhotos, the photo goes either to a public Pictures folder
 * with a gallery scan or to a fixed file in the cache. Permission request codes 1 and 0 match
 * those two paths.
 */
package rf.poputi.Views.Instructions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.location.LocationRequest;
import com.google.android.libraries.maps.model.LatLng;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;
import com.yayandroid.locationmanager.LocationManager;
import com.yayandroid.locationmanager.base.LocationBaseActivity;
import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.configuration.PermissionConfiguration;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import permissions.dispatcher.PermissionUtils;

import rf.poputi.Data.Models.Instruction;
import rf.poputi.Data.Models.InstructionPOJO;
import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;

import app.AppCache;
import app.api.ApiClient;
import app.instructions.InstructionsPagerAdapter;
import app.instructions.LoadingReasonObserver;
import app.media.Permissions;
import app.instructions.ProgressDialogObserver;
import app.instructions.TripEndObserver;
import app.ui.DebouncedClickListener;
import app.ui.SingleLiveEvent;
import app.util.UtilsKt;
import app.viewmodel.EndTripViewModel;
import app.viewmodel.TripEndCallback;

public class InstructionsActivity extends LocationBaseActivity {

    /**
     * photoPath is the file the camera writes to; onActivityResult scans it and sends it.
     * endingTutorial comes from the intent and picks the ending pages and the photo step.
     */
    public EndTripViewModel viewModel;
    public String photoPath;
    public File photoFile;
    public boolean endingTutorial;
    public CheckBox noMoreCheckBox;
    /**
     * Stays null until the first fix; the trip end then falls back to the location in the intent.
     */
    public LatLng lastLocation = null;

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(EndTripViewModel.class);
        // Start location updates; the location manager is created by the base class
        LocationManager locationManager = getLocationManager();
        if (locationManager == null) {
            // The base class must have created the manager before this point.
            throw new IllegalStateException("locationManager is null. Make sure you call super.initialize before attempting to getLocation");
        }
        // Starts location updates; the configuration below keeps tracking after the first fix.
        locationManager.get();
        endingTutorial = getIntent().getBooleanExtra("ending_tutorial", false);
        // These observers are registered before the early return, so the camera-only path still
        // gets progress UI.
        viewModel.loading.observe(this, new ProgressDialogObserver(this));
        viewModel.loadingReason.observe(this, new LoadingReasonObserver(this));

        // Ending with hints turned off skips the pages entirely. No layout is set and
        // noMoreCheckBox stays null, which onActivityResult checks for.
        if(!UtilsKt.shouldShowHints() && endingTutorial) {
            checkPermissionsAndCapture();
            return;
        }

        setContentView(R.layout.activity_instructions);
        CenteredToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        ViewPager vp = findViewById(R.id.instructionPager);
        Button contBtn = findViewById(R.id.continueBtn);
        DotsIndicator dotsIndicator = findViewById(R.id.dots_indicator);

        // Falls back to type 1. An unknown type yields a null model, which gets an empty pager
        // below.
        int modelType = getIntent().getIntExtra("model_type", 1);
        InstructionPOJO model = AppCache.getInstructions().get(modelType);

        toolbar.setTitle(endingTutorial ? R.string.instructions_ending : R.string.instructions_model);
        noMoreCheckBox = findViewById(R.id.noMoreCheck);
        noMoreCheckBox.setVisibility(endingTutorial ? View.VISIBLE : View.INVISIBLE);
        // This overrides the line above: the checkbox stays hidden until SEVEN_TRIPS reaches 7.
        // With 3 it is invisible even on the ending path.
        if(UtilsKt.getSettingsPrefs().getInt("SEVEN_TRIPS", 0) < 7) noMoreCheckBox.setVisibility(View.INVISIBLE);

        // Placeholder action; the page listener replaces it once the first page is selected.
        contBtn.setOnClickListener(view -> vp.setCurrentItem(vp.getCurrentItem() + 1, true));

        if(model == null) {
            vp.setAdapter(new InstructionsPagerAdapter(this, new Instruction[0]));
            dotsIndicator.setViewPager(vp); dotsIndicator.setDotsClickable(false);}
        else {
            InstructionsPagerAdapter adapter =
                    new InstructionsPagerAdapter(this, endingTutorial ? model.getEndingInstruction() : model.getModelInstruction());
            vp.setAdapter(adapter);
            // With no ending pages, the camera is requested at once and the button retries the
            // capture. Returning here skips the page listener.
            if(endingTutorial && vp.getAdapter().getCount() == 0) {
                checkPermissionsAndCapture();
                contBtn.setText(R.string.take_photo);
                contBtn.setOnClickListener(new DebouncedClickListener() {@Override public void onSafeClick(View v) {checkPermissionsAndCapture(); }});
                return;
            }
            else {
                dotsIndicator.setViewPager(vp);
                dotsIndicator.setDotsClickable(false);
            }
        }

        // Keeping every page alive lets the loop in onPageSelected reach each page's preview
        // views.
        vp.setOffscreenPageLimit(vp.getAdapter().getCount());

        ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageSelected(int position) {
                // Child index i is compared with the page position. The other pages' Lottie
                // preview is cancelled and their video rewound and paused, while the selected page
                // plays both.
                for (int i = 0; i < vp.getChildCount(); i++) {
                    LottieAnimationView image = vp.getChildAt(i).findViewById(R.id.previewImage);

                    if (i != position) {
                        image.cancelAnimation();
                        ((VideoView) vp.getChildAt(i).findViewById(R.id.previewVideo)).seekTo(0);
                        ((VideoView) vp.getChildAt(i).findViewById(R.id.previewVideo)).pause();
                    }
                    else {
                        image.playAnimation();
                        ((VideoView) vp.getChildAt(i).findViewById(R.id.previewVideo)).start();
                    }
                }

                // On the last page the button takes the photo on the ending path, or closes
                // otherwise. Both use DebouncedClickListener, so a quick double tap triggers one
                // action.
                if (position == vp.getAdapter().getCount() - 1)
                    if (endingTutorial) {
                        contBtn.setText(R.string.take_photo);
                        contBtn.setOnClickListener(new DebouncedClickListener() {@Override public void onSafeClick(View v) {checkPermissionsAndCapture(); }});
                    }
                    else {
                        contBtn.setText(R.string.close);
                        contBtn.setOnClickListener(new DebouncedClickListener() {@Override public void onSafeClick(View v) {finish(); }}); }
                else {
                    contBtn.setText(R.string.next);
                    contBtn.setOnClickListener(v ->
                            vp.setCurrentItem(vp.getCurrentItem() + 1, true));}
            }
            @Override public void onPageScrollStateChanged(int state) { }
        };

        vp.addOnPageChangeListener(changeListener);
        // The first page is selected by hand after layout so its preview starts; adding the
        // listener does not report the page already shown.
        vp.post(() -> changeListener.onPageSelected(0));
    }

    /**
     * Play Services asks for high accuracy every 2500 ms, and no faster than 1000 ms, without the
     * settings dialog. The default providers accept fixes within 10 m and show a message asking to
     * turn location on. Permission is requested with a rationale text.
     */
    @Override public LocationConfiguration getLocationConfiguration() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(2500L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationConfiguration.Builder configBuilder = new LocationConfiguration.Builder();
        configBuilder.keepTracking(true);
        PermissionConfiguration.Builder permissionBuilder = new PermissionConfiguration.Builder();
        permissionBuilder.rationaleMessage(getString(R.string.permission_required_toast));
        configBuilder.askForPermission(permissionBuilder.build());
        GooglePlayServicesConfiguration.Builder requestBuilder = new GooglePlayServicesConfiguration.Builder();
        requestBuilder.locationRequest(locationRequest);
        requestBuilder.askForSettingsApi(false);
        configBuilder.useGooglePlayServices(requestBuilder.build());
        DefaultProviderConfiguration.Builder dialogBuilder = new DefaultProviderConfiguration.Builder();
        dialogBuilder.gpsMessage(getString(R.string.popup_text_turn_on_location));
        dialogBuilder.acceptableAccuracy(10.0f);
        configBuilder.useDefaultProviders(dialogBuilder.build());
        return configBuilder.build();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The path is kept across recreation so onActivityResult can still find the photo after
        // the camera returns.
        outState.putString("latest_photo_path", photoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // null when nothing was saved.
        photoPath = savedInstanceState.getString("latest_photo_path", null);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a file in Pictures under a folder named after the app, making the folder if needed.
     * The name is JPEG_ with a yyyyMMdd_HHmmss stamp, then the suffix File.createTempFile adds,
     * then .jpg. Sets photoPath as a side effect.
     */
    public File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        String value = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "//" + getResources().getString(R.string.app_name);
        File storageDir = new File(value);
        if (!storageDir.exists()) storageDir.mkdirs();
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        photoPath = image.getAbsolutePath();
        return image;
    }



    /**
     * Matched in onActivityResult to recognise the camera result.
     */
    static final int CAMERA_REQUEST_CODE = 151;

    /**
     * shouldSavePhotos picks the public path, which needs camera and storage, or the cache path,
     * which needs only the camera. A missing permission is requested with code 1 or 0, and
     * onRequestPermissionsResult resumes the same path.
     */
    public final void checkPermissionsAndCapture() {
        if (UtilsKt.shouldSavePhotos()) {
            if (PermissionUtils.hasSelfPermissions(this, Permissions.CAMERA_STORAGE_PERMISSIONS)) launchCameraPublic();
            else ActivityCompat.requestPermissions(this, Permissions.CAMERA_STORAGE_PERMISSIONS, 1);
        } else {
            if (PermissionUtils.hasSelfPermissions(this, Permissions.CAMERA_PERMISSIONS)) launchCameraCached();
            else ActivityCompat.requestPermissions(this, Permissions.CAMERA_PERMISSIONS, 0);
        }
    }

    /**
     * The cache file always has the same name, so each capture overwrites the last. Nothing
     * happens if no app handles the capture intent.
     */
    public void launchCameraCached() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            File photoFileDir = new File(getCacheDir(), "images/rent");
            if (!photoFileDir.exists()) photoFileDir.mkdirs();
            photoFile = new File(photoFileDir, "transport_photo.jpg");
            photoPath = photoFile.getAbsolutePath();
            this.photoFile = photoFile;
            if (photoFile != null) {
                // The camera app gets a content URI from the FileProvider authority instead of the
                // raw path.
                Uri photoURI = FileProvider.getUriForFile(this, "rf.poputi.fileprovider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
            }
        }
    }

    public void launchCameraPublic() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // On failure the error is logged and toasted, photoFile becomes null and the
                // camera is not started.
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.e("rf.poputi", ex.getMessage());
                UtilsKt.showShortToast(ex.getMessage());
            }
            this.photoFile = photoFile;
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this, "rf.poputi.fileprovider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
            }
        }
    }






    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // A grant repeats the same launch. A denial shows one of two messages, chosen by
            // shouldShowRequestPermissionRationale, and the camera is not launched.
            case 0: if (PermissionUtils.verifyPermissions(grantResults)) launchCameraCached(); else {if (!PermissionUtils.shouldShowRequestPermissionRationale(this,  Permissions.CAMERA_PERMISSIONS)) UtilsKt.showLongToastRes(R.string.on_camera_never_ask); else UtilsKt.showLongToastRes(R.string.on_camera_denied);} break;
            case 1: if (PermissionUtils.verifyPermissions(grantResults)) {launchCameraPublic();} else {if (!PermissionUtils.shouldShowRequestPermissionRationale(this, Permissions.CAMERA_STORAGE_PERMISSIONS)) UtilsKt.showLongToastRes(R.string.on_camera_storage_never_ask); else UtilsKt.showLongToastRes(R.string.on_camera_storage_denied); } break;
        }
    }








    @Override
    public void onLocationFailed(int type) {}

    /**
     * Handles only CAMERA_REQUEST_CODE; other results fall through to the base class.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if(requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Add the photo to Gallery so other apps can see it too
            if (UtilsKt.shouldSavePhotos()) {
                // Uses photoPath, which survives recreation through the saved state.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File file = new File(photoPath);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            }

            // Store the "don't show again" choice when the checkbox is shown
            if(noMoreCheckBox != null && noMoreCheckBox.getVisibility() == View.VISIBLE) {
                // A checked box means no more hints, so SHOW_HINTS is stored as false.
                boolean showHints = !noMoreCheckBox.isChecked();
                UtilsKt.getSettingsPrefs().edit().putBoolean("SHOW_HINTS", showHints).apply();
            }

            // -1 means no trip was passed; the photo is then taken but nothing is sent.
            long rentId = getIntent().getLongExtra("latest_known_transport", -1);
            LatLng endLocation = getIntent().getParcelableExtra("latest_known_location");

            if(rentId != -1) {
                // The live fix wins over the one passed in the intent.
                LatLng location = lastLocation != null ? lastLocation : endLocation;


                // The title, a true flag and these four status strings go to LoadingReasonObserver
                // through the view model.
                int[] loadingStatuses = {R.string.ending_trip_1, R.string.ending_trip_2, R.string.ending_trip_3, R.string.ending_trip_4};
                viewModel.loadingReason.postValue(new LoadingReason(R.string.ending_trip, true, loadingStatuses));

                SingleLiveEvent liveEvent = new SingleLiveEvent<>();
                // The request runs asynchronously. Its callback gets the view model and a fresh
                // single event, which TripEndObserver watches for this activity's lifecycle.
                ApiClient.INSTANCE.endTrip(rentId, location.latitude, location.longitude, photoPath).enqueue(new TripEndCallback(viewModel, liveEvent));
                liveEvent.observe(this, new TripEndObserver(this));
            }

        }
        else if(requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled capture closes the activity only on the camera-only path; otherwise the
            // pages stay up for another try.
            if(endingTutorial && !UtilsKt.shouldShowHints()) finish();
        }

    }
}
