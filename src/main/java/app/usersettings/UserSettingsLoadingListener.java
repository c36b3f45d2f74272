/*
 * Observer mapping a Boolean loading flag on the user settings screen to UtilsKt calls, always
 * passing this activity: setLoadingDialog on true, postDelayedActivityAction on false.
 */
package app.usersettings;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Views.UserSettings.UserSettingsActivity;

public final class UserSettingsLoadingListener implements Observer {
    public final UserSettingsActivity activity;

    public UserSettingsLoadingListener(UserSettingsActivity userSettingsActivity) {
        this.activity = userSettingsActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        // True shows the progress indicator and false hides it. A null value would throw when
        // unboxed.
        Boolean loading = (Boolean) obj;
        // The unboxing happens in this condition, not at the cast above.
        if (loading) {
            UtilsKt.setLoadingDialog(activity);
        } else {
            UtilsKt.postDelayedActivityAction(activity);
        }
    }
}
