/*
 * Hosts the signed-in shell: a five-slot bottom navigation with a floating scan button, where each
 * tab selection builds a fragment, resizes the scan button, toggles fullscreen and hands the
 * fragment to showFragment for a delayed fade swap into the container. The selected tab lives in
 * viewModel.page; it is saved as "cur_frag" and rebuilt in onRestoreInstanceState. Startup
 * branches on whether a user token exists: it shows the "auth" dialog, or it fetches the profile,
 * reports device info and observes the start message. Results from the scanner (request 25) and
 * the auth flow (request 7) come back through onActivityResult. Scanner results are routed to the
 * map tab, and when a new MapFragment is made, the work is queued on it as a PendingAction.
 * mapFragment and container are shared across these paths, and container is only assigned by
 * setFullscreenMode.
 */
package rf.poputi.Views.Main;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.iid.FirebaseInstanceId;

import rf.poputi.App;
import rf.poputi.R;
import rf.poputi.Views.Scanner.ScannerActivity;

import app.ui.DebouncedClickListener;
import app.viewmodel.AccountViewModel;
import app.auth.AuthDialogFragment;
import app.ui.callbacks.TransportCardListener;
import app.history.HistoryFragment;
import help.info.InfoFragment;
import app.ui.main.BottomMarginAnimator;
import app.ui.main.FcmTokenListener;
import app.ui.main.MainProgressHandler;
import app.ui.main.StartMessageHandler;
import app.ui.main.UserInfoHandler;
import app.map.ui.MapFragment;
import app.map.ui.ParkingFocusCallback;
import app.profile.ProfileFragment;
import app.util.UtilsKt;

/**
 * Serves as the TransportCardListener: setCardVisible toggles the bottom bar and scan button, and
 * showStatus replaces the profile tab icon.
 */
public class MainActivity extends AppCompatActivity implements TransportCardListener {

    /**
     * The map tab's current instance, null until the map is first built. It is replaced on every
     * fresh map selection and on scanner results, and rebound from restored fragments in
     * onRestoreInstanceState.
     */
    public MapFragment mapFragment;
    public ProgressBar pb;
    /**
     * Not looked up in onCreate; only setFullscreenMode assigns it, so that method must run before
     * showFragment fades the container.
     */
    public LinearLayout container;
    public AppCompatImageButton scanBtn;
    public AHBottomNavigation bottomNavigation;

    public static final int HOME_TAB = 0;

    /**
     * Obtained through ViewModelProvider, so it outlives configuration changes; its page field is
     * the selected tab index used for saving and restoring.
     */
    public AccountViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lays content out behind the status bar; clearing the translucent flag lets the colour
        // chosen by setFullscreenMode's setStatusBarColor show.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_main);

        viewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        scanBtn = findViewById(R.id.scanBtn);
        pb = findViewById(R.id.loadingIndicator);

        ViewCompat.setElevation(scanBtn, UtilsKt.dpToPx(10));

        bottomNavigation = findViewById(R.id.bottom_navigation);

        AHBottomNavigationItem item1 = new AHBottomNavigationItem(getResources().getString(R.string.history),
                R.drawable.ic_history_states);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(getResources().getString(R.string.map),
                R.drawable.ic_map_states);
        // Position 2 has no title and an empty icon and is disabled below, so it stays a gap in
        // the row; onTabSelected treats it as a no-op.
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(null,
                R.drawable.ic_empty);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(getResources().getString(R.string.information),
                R.drawable.ic_contact_states);
        AHBottomNavigationItem item5 = new AHBottomNavigationItem(getResources().getString(R.string.profile),
                R.drawable.ic_person_states);
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);
        bottomNavigation.addItem(item5);

        // Fully transparent background, so whatever sits behind the bar shows through.
        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#00000000"));
        bottomNavigation.setAccentColor(getResources().getColor(R.color.colorAccent));
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.colorBottomNavigationInactive));
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.disableItemAtPosition(2);
        bottomNavigation.setTitleTextSizeInSp(12, 12);
        bottomNavigation.disableItemAtPosition(4);
        bottomNavigation.setForceTint(false);
        bottomNavigation.setItemDisableColor(Color.parseColor("#3A000000"));

        findViewById(R.id.bottomBar).setElevation(0.0f);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {

            // For positions 0, 3 and 4 the scan button is shrunk and fullscreen is turned off; for
            // 1 it is enlarged and fullscreen is turned on. History is rebuilt on every selection,
            // while map, info and profile build a fragment only when the tab was not already
            // selected. Returning true lets the selection stand.
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                Fragment frag = null;
                switch (position) {
                    case 0:
                        setFabCompact(false);
                        frag = new HistoryFragment();
                        setFullscreenMode(false);
                        break;
                    case 1:
                        if (!wasSelected) {
                            // Each fresh map selection creates a new fragment and rebinds
                            // mapFragment to it.
                            mapFragment = new MapFragment();
                            final Uri deepQRUri = getIntent().getParcelableExtra("deep_QR");
                            if (deepQRUri != null) {
                                // Only set when the launching intent carries a deep_QR URI; the
                                // action is handed to the fragment rather than run here.
                                mapFragment.setActionListener(new MapFragment.PendingAction() {
                                    @Override
                                    public void execute() {
                                        String uriString = deepQRUri.toString();
                                        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(uriString);
                                        // For a URI with the query ?serial_num=X this yields X; a
                                        // missing parameter gives null and nothing is focused.
                                        String valueQR = sanitizer.getValue("serial_num");
                                        if (valueQR != null && UtilsKt.getUserToken() != null) {
                                            mapFragment.clearSelection();
                                            mapFragment.getViewModel().loadParking(valueQR).observe(mapFragment.getViewLifecycleOwner(),
                                                    new ParkingFocusCallback(mapFragment, valueQR, true));
                                        }
                                        // Removed whether or not the parking was loaded, so later
                                        // map selections on the same intent do not repeat it.
                                        getIntent().removeExtra("deep_QR");
                                    }
                                });
                            }
                            frag = mapFragment;
                        }
                        setFabCompact(true);
                        setFullscreenMode(true);
                        break;
                    case 2: //empty
                        break;
                    case 3:
                        setFabCompact(false);
                        if (!wasSelected)
                            frag = new InfoFragment();
                        setFullscreenMode(false);
                        break;
                    case 4:
                        setFabCompact(false);
                        if (!wasSelected)
                            frag = new ProfileFragment();
                        setFullscreenMode(false);
                        break;
                }

                // The progress bar sits 22dp above the bottom, or 24dp on the profile tab.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) pb.getLayoutParams();
                float margin = 22f;
                if (position == 4)
                    margin = 24f;
                lp.bottomMargin = UtilsKt.dpToPx(margin);
                pb.setLayoutParams(lp);

                // frag stays null for position 2 and for reselected tabs, so no swap or fade
                // happens.
                if (frag != null)
                    showFragment(position, frag);

                return true;
            }
        });

        // With no fragments attached (a fresh start) the selection callback runs and builds the
        // page's fragment; after recreation the restored fragments are kept, so it passes false.
        bottomNavigation.setCurrentItem(viewModel.page, getSupportFragmentManager().getFragments().size() == 0);

        viewModel.loading.observe(this, new MainProgressHandler(this));

        viewModel.userResult.observe(this, new UserInfoHandler(this));

        // Three cases. With no token and no dialog, the auth dialog is shown. With no token but a
        // restored dialog, only the navigation is hidden. With a token, any leftover dialog is
        // dismissed and the signed-in startup runs.
        if (UtilsKt.getUserToken() == null && getSupportFragmentManager().findFragmentByTag("auth") == null) {
            showAuthDialog();
        } else if ((UtilsKt.getUserToken() == null) && (getSupportFragmentManager().findFragmentByTag("auth") != null)) {
            setNavigationVisible(false);
        } else if (UtilsKt.getUserToken() != null) {


            if(getSupportFragmentManager().findFragmentByTag("auth") != null)
                ((DialogFragment) getSupportFragmentManager().findFragmentByTag("auth")).dismiss();


            viewModel.fetchUserProfile();
            // Reports five permission grants as true/false lines plus ANDROID_ID;
            // logDeviceInfoAndRegister builds the same text.
            viewModel.sendDeviceInfo("Location Permission : " + (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) + "\nCamera Permission : " + (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) + "\nWrite Storage Permission : " + (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) + "\nRead Storage Permission : " + (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) + "\nVoice Record Permission : " + (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) + "\nAndroid uDiD : " + Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID));

            viewModel.getStartMessage().observe(this, new StartMessageHandler(this));

        }
        // Requests an FCM token only when none is stored under FCM_TOKEN and a user is signed in.
        if (UtilsKt.getSettingsPrefs().getString("FCM_TOKEN", null) == null && UtilsKt.getUserToken() != null) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new FcmTokenListener(this));
        }


        // Request code 25 is what onActivityResult matches for scanner results.
        scanBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                Intent mainIntent = new Intent(MainActivity.this, ScannerActivity.class);
                startActivityForResult(mainIntent, 25);
            }
        });


    }

    @Override
    public void onPause() {
        super.onPause();
        // App.instance.currentActivity points at this activity only between onResume and onPause.
        App.instance.currentActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        App.instance.currentActivity = this;
    }

    /**
     * Runs after onCreate, so it corrects the state onCreate set up. It starts non-fullscreen and
     * defaults to tab 1 when "cur_frag" is absent. When page already matches (the ViewModel
     * survived), it finds the restored MapFragment, rebinds mapFragment and re-enables fullscreen;
     * otherwise it only shrinks the scan button.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        setFullscreenMode(false);

        int curFrag = savedInstanceState.getInt("cur_frag", 1);
        if (viewModel.page == curFrag) {
            if(getSupportFragmentManager().getFragments().size() > 0)
                for(Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof  MapFragment) {
                        setFullscreenMode(true);
                        mapFragment = (MapFragment) fragment;
                    }
                }
        } else setFabCompact(false);
        viewModel.page = curFrag;
        // Fires the selection callback only if no fragments were restored, so a restored fragment
        // is not replaced.
        bottomNavigation.setCurrentItem(curFrag, getSupportFragmentManager().getFragments().size() == 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onRestoreInstanceState under the same key.
        outState.putInt("cur_frag", viewModel.page);

    }

    public final void showFragment(int nextPage, final Fragment fragment) {
        // Updated before the delayed swap, so state saved during the 250ms already records the new
        // tab.
        viewModel.page = nextPage;

        UtilsKt.fadeOutView(container);

        // The new fragment replaces the old one only after 250ms, giving the fade-out time to play
        // before the fade-in. The state may have been saved by then (the app left or rotated), so
        // the swap allows state loss; a destroyed screen drops it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment)
                        .commitAllowingStateLoss();

                if (container != null) {
                    Animation fadeIn = AnimationUtils.loadAnimation(App.instance, R.anim.fade_in);
                    // Keeps the container at its faded-in end state once the animation finishes.
                    fadeIn.setFillAfter(true);

                    container.startAnimation(fadeIn);
                }
            }
        }, 250);
    }

    /**
     * Hides the navigation and shows the dialog under the "auth" tag, which onCreate and
     * onActivityResult use to find and dismiss it. It then moves to the map tab, passing true so
     * the map fragment is built if the tab is not already selected.
     */
    public void showAuthDialog() {
        setNavigationVisible(false);
        DialogFragment loginDialogFragment = new AuthDialogFragment();
        loginDialogFragment.show(getSupportFragmentManager().beginTransaction(), "auth");
        if (bottomNavigation.getCurrentItem() != 1) {
            bottomNavigation.setCurrentItem(1, true);
        }
    }

    /**
     * The compact flag gives full scale (1x) with a 30dp bottom margin; otherwise the button
     * shrinks to 0.67x with a small negative margin. Scale and margin both animate over 150ms. The
     * margin starts from its current value, so an interrupted change continues smoothly.
     */
    public void setFabCompact(boolean compact) {
        float floatMargin;

        if (compact) {
            scanBtn.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(150)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
            floatMargin = 30f;
        } else {
            scanBtn.animate()
                    .scaleX(0.67f)
                    .scaleY(0.67f)
                    .setDuration(150)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
            floatMargin = -2.6000004f;

        }

        int margin = UtilsKt.dpToPx(floatMargin);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scanBtn
                .getLayoutParams();

        ValueAnimator va = ValueAnimator.ofInt(lp.bottomMargin, margin);


        va.setRepeatCount(0);
        va.setInterpolator(new LinearInterpolator());
        // Each animated value goes to BottomMarginAnimator together with the same layout params,
        // which are shared with scanBtn.
        va.addUpdateListener(new BottomMarginAnimator(this, lp));
        va.setDuration(150);
        va.start();
    }

    /**
     * With on set, the status bar turns transparent and the container's top margin becomes 0, so
     * content runs under the status bar. With it off, the margin equals the status bar height and
     * the status bar uses the dark primary colour. The action bar is shown when on and hidden when
     * off. The method also assigns container.
     */
    public final void setFullscreenMode(boolean on) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, on ? R.color.colorStatusBarTransparent : R.color.colorPrimaryDark));
        container = findViewById(R.id.container);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        rlp.topMargin = on ? 0 : UtilsKt.getStatusBarHeight();
        container.setLayoutParams(rlp);
        container.requestLayout();
        if (on) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
    }

    /**
     * Hides or restores the scan button, the bottom navigation (animated) and, if a map exists,
     * the map's own buttons, all together.
     */
    public void setNavigationVisible(boolean visible) {
        scanBtn.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            bottomNavigation.restoreBottomNavigation(true);
        } else {
            bottomNavigation.hideBottomNavigation(true);
        }
        if (mapFragment != null)
            mapFragment.setButtonsVisible(visible);
    }

    @Override
    public void setCardVisible(boolean isVisible) {
        // The scan button follows the bottom bar's visibility.
        findViewById(R.id.bottomBar).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        scanBtn.setVisibility(!isVisible ? View.GONE : View.VISIBLE);

    }

    /**
     * Loads status through Glide as a 120x120 circle-cropped drawable and puts it on the profile
     * tab (position 4). On failure or clear, whatever drawable Glide supplies is used instead, and
     * the placeholder resource is configured for both placeholder and error.
     */
    @Override
    public void showStatus(String status) {
        final int width = 120, height = 120;


        final SimpleTarget<Drawable > target = new SimpleTarget<Drawable >(width, height) {
            @Override
            public void onResourceReady(@NonNull Drawable drawableBitmap, Transition<? super Drawable> transition) {

                AHBottomNavigationItem item = bottomNavigation.getItem(4);
                item.setDrawable(drawableBitmap);
                // The navigation only redraws item icons on refresh, so each callback refreshes
                // after setting the drawable.
                bottomNavigation.refresh();


            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {

                AHBottomNavigationItem item = bottomNavigation.getItem(4);
                item.setDrawable(errorDrawable);
                bottomNavigation.refresh();

            }
            @Override
            public void onLoadCleared(@Nullable Drawable errorDrawable) {

                AHBottomNavigationItem item = bottomNavigation.getItem(4);
                item.setDrawable(errorDrawable);
                bottomNavigation.refresh();

            }
        };

        Glide.with(this)
                .load(status)
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .circleCrop()
                .into(target);

        // Redraws right away; the image arrives later through the target callbacks.
        bottomNavigation.refresh();
    }

    /**
     * The signed-in continuation after auth succeeds. It fetches the profile, reports device info,
     * brings the navigation back, asks a live map to get the location and reload everything, and
     * requests an FCM token without checking for a stored one.
     */
    public void logDeviceInfoAndRegister() {
        viewModel.fetchUserProfile();
        viewModel.sendDeviceInfo("Location Permission : " + (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) + "\nCamera Permission : " + (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) + "\nWrite Storage Permission : " + (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) + "\nRead Storage Permission : " + (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) + "\nVoice Record Permission : " + (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) + "\nAndroid uDiD : " + Settings.Secure.getString(getContentResolver(),
            Settings.Secure.ANDROID_ID));

        setNavigationVisible(true);

        if (mapFragment != null) {
            mapFragment.requestLocation();
            mapFragment.getViewModel().loadAll();
        }
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new FcmTokenListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // auth flow finished: close the auth dialog and continue as a signed-in user
        if (requestCode == 7 && resultCode == 105) {
            DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("auth");
            if (dialogFragment != null)
                dialogFragment.dismiss();

            logDeviceInfoAndRegister();
        }

        // If another tab is showing, the tab is switched with the callback off so the listener
        // builds no fragment of its own. A new MapFragment is then built here, with the parking
        // selection queued for it. On the map tab, the existing mapFragment selects the parking
        // directly.
        if (requestCode == 25 && resultCode == RESULT_OK) {
            if (bottomNavigation.getCurrentItem() != 1) {
                bottomNavigation.setCurrentItem(1, false);
                mapFragment = new MapFragment();
                setFabCompact(true);
                setFullscreenMode(true);
                mapFragment.setActionListener(new MapFragment.PendingAction() {
                    @Override
                    public void execute() {
                        mapFragment.selectParking(data.getStringExtra("qr_result"), data.getParcelableExtra("parking_result"), true);
                    }
                });
                showFragment(1, mapFragment);
            } else mapFragment.selectParking(data.getStringExtra("qr_result"), data.getParcelableExtra("parking_result"), true);
        }
        // scanner returned a trip for a station
        if (requestCode == 25 && resultCode == 128) {
            // Same routing as the scan result above, but it queues or shows a trip card from the
            // "station_trip" extra.
            if (bottomNavigation.getCurrentItem() != 1) {
                bottomNavigation.setCurrentItem(1, false);
                mapFragment = new MapFragment();
                setFabCompact(true);
                setFullscreenMode(true);
                mapFragment.setActionListener(new MapFragment.PendingAction() {
                    @Override
                    public void execute() {
                        mapFragment.showTripCard(data.getParcelableExtra("station_trip"));
                    }
                });
                showFragment(1, mapFragment);
            } else
                mapFragment.showTripCard(data.getParcelableExtra("station_trip"));


        }

    }

}
