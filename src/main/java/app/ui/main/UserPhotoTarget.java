/*
 * Glide target that puts the drawable Glide delivers into bottom-navigation item 4 and then
 * refreshes the bar so it is redrawn. It is used for the loaded photo, for the error drawable and
 * for the drawable Glide passes when the load is cleared. The size is fixed at construction.
 */
package app.ui.main;

import android.graphics.drawable.Drawable;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import rf.poputi.Views.Main.MainActivity;

public class UserPhotoTarget extends CustomTarget {
    public final MainActivity activity;

    public UserPhotoTarget(MainActivity mainActivity, int width, int height) {
        super(width, height);
        this.activity = mainActivity;
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        AHBottomNavigationItem item = this.activity.bottomNavigation.getItem(4);
        // On failure Glide passes the request's error drawable here, which is ic_placeholder for
        // the request in UserInfoHandler.
        item.setDrawable(drawable);
        this.activity.bottomNavigation.refresh();
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        AHBottomNavigationItem item = this.activity.bottomNavigation.getItem(4);
        // Glide passes the placeholder here, or null, once the resource is released. The item must
        // drop the old image, because it can no longer be drawn.
        item.setDrawable(drawable);
        this.activity.bottomNavigation.refresh();
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        Drawable drawable = (Drawable) resource;
        AHBottomNavigationItem item = this.activity.bottomNavigation.getItem(4);
        // resource is cast to Drawable, so the request must produce a Drawable.
        item.setDrawable(drawable);
        this.activity.bottomNavigation.refresh();
    }
}
