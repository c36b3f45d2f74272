/*
 * Handles the result of the push-token deletion started by LogoutDialogListener. On success it
 * clears the saved user and push tokens. If the fragment still has an activity, it then shows
 * MainActivity's auth dialog and moves its bottom navigation to item 1. On failure it shows the
 * server errors in a long toast and keeps both tokens.
 */
package app.profile;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.Main.MainActivity;

public final class LogoutResponseHandler implements Observer {
    public final LogoutDialogListener listener;

    @Override
    public final void onChanged(Object obj) {
        LogoutDialogListener listener = this.listener;
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        if (simpleResponse.isSuccess()) {
            UtilsKt.saveUserToken(null);
            UtilsKt.saveFcmToken(null);
            // getActivity() is null once the fragment is detached; the tokens are cleared anyway
            // and only the UI steps are skipped. The host must be a MainActivity, or the casts
            // below fail.
            if (listener.fragment.getActivity() != null) {
                ((MainActivity) listener.fragment.getActivity()).showAuthDialog();
                ((MainActivity) listener.fragment.getActivity()).bottomNavigation.setCurrentItem(1);
                return;
            }
            return;
        }
        UtilsKt.showLongToast(simpleResponse.getErrors());
    }

    public LogoutResponseHandler(LogoutDialogListener listener) {
        this.listener = listener;
    }
}
