package app.usersettings;

import j.p.q_2;

import app.util.UtilsKt;
import rf.poputi.Views.UserSettings.UserSettingsActivity;

public final class UserSettingsToggleListener implements q_2 {
    public final UserSettingsActivity activity;

    public UserSettingsToggleListener(UserSettingsActivity userSettingsActivity) {
        this.activity = userSettingsActivity;
    }

    @Override
    public final void a(Object obj) {
        // True shows the progress indicator and false hides it. A null value would throw when
        // unboxed.
        Boolean loading = (Boolean) obj;
        if (loading) {
            UtilsKt.showProgress(activity);
        } else {
            UtilsKt.hideProgress(activity);
        }
    }
}
