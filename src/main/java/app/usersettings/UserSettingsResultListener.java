package app.usersettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.UserSettings.UserSettingsActivity;

public final class UserSettingsResultListener implements Observer {
    public final UserSettingsActivity activity;

    public UserSettingsResultListener(UserSettingsActivity userSettingsActivity) {
        this.activity = userSettingsActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        // Success returns the user to the caller as RESULT_OK under the "user" extra and
        // closes the screen. Failure keeps the screen open and shows the errors.
        SimpleResponse response = (SimpleResponse) obj;
        if (response.isSuccess()) {
            // getData() must be Parcelable, or this cast throws.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("user", (Parcelable) response.getData()));
            activity.finish();
        } else {
            UtilsKt.showShortToast(response.getErrors());
        }
    }
}
