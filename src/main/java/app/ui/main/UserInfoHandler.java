/*
 * Handles the user-info response. On failure it shows the errors in a long toast. Error text
 * containing "401" clears the saved token and opens the auth dialog. Error text containing "426"
 * starts UpdateActivity and finishes this activity. On success it enables bottom-navigation item
 * 4. It posts the documents dialog when the user has not accepted the current agreement. It then
 * loads the user's photo into that same navigation item.
 */
package app.ui.main;

import android.content.Intent;
import android.os.Handler;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import androidx.lifecycle.Observer;

import java.util.Objects;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.User;
import rf.poputi.R;
import rf.poputi.Views.Main.MainActivity;
import rf.poputi.Views.Update.UpdateActivity;

public final class UserInfoHandler implements Observer {
    public final MainActivity activity;

    public UserInfoHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onChanged(Object value) {
        MainActivity activity = this.activity;
        SimpleResponse simpleResponse = (SimpleResponse) value;
        Objects.requireNonNull(activity);
        if (!simpleResponse.isSuccess()) {
            UtilsKt.showLongToast(simpleResponse.getErrors());
            // Both checks are substring matches on the error text. A single text that contains
            // both codes clears the token and also opens the update screen.
            if (simpleResponse.getErrors().contains("401")) {
                UtilsKt.saveUserToken(null);
                activity.showAuthDialog();
            }
            if (simpleResponse.getErrors().contains("426")) {
                activity.startActivity(new Intent(activity, UpdateActivity.class));
                activity.finish();
                return;
            }
            return;
        }
        AHBottomNavigation aHBottomNavigation = activity.bottomNavigation;
        Objects.requireNonNull(aHBottomNavigation);
        // Item 4 is the slot that UserPhotoTarget fills with the photo.
        aHBottomNavigation.enableItemAtPosition(4);
        if (!((User) simpleResponse.getData()).isActual_agreement()) {
            // Posting delays the dialog until after this callback, the same way DocsUpdateHandler
            // does.
            new Handler().post(new ShowDocsDialogTask(activity));
        }
        // The photo URL comes from the view model's user, not from the response data.
        // ic_placeholder is shown while loading and on error. DATA caches the original fetched
        // bytes on disk, and circleCrop makes the image round.
        RequestBuilder requestBuilder = Glide.with(activity).load(activity.viewModel.getUser().getPhoto()).placeholder(R.drawable.ic_placeholder).error(R.drawable.ic_placeholder).diskCacheStrategy(DiskCacheStrategy.DATA).circleCrop();
        // The 120×120 size is passed to CustomTarget, which asks Glide for an image of that size.
        requestBuilder.into(new UserPhotoTarget(activity, 120, 120));
    }
}
