/*
 * Failure callback for a Play services task that shows the exception's message as a short toast
 * and does not keep the activity passed in.
 */
package app.auth;

import com.google.android.gms.tasks.OnFailureListener;

import app.util.UtilsKt;
import rf.poputi.Views.Auth.AuthActivity;

public class FailureLogListener implements OnFailureListener {
    public FailureLogListener(AuthActivity authActivity) {
    }

    @Override
    public void onFailure(Exception e) {
        UtilsKt.showShortToast(e.getMessage());
    }
}
