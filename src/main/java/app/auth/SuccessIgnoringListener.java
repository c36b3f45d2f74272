/*
 * Success callback for a Play services task with no result, which does nothing and does not store
 * the activity argument.
 */
package app.auth;

import com.google.android.gms.tasks.OnSuccessListener;

import rf.poputi.Views.Auth.AuthActivity;

public class SuccessIgnoringListener implements OnSuccessListener<Void> {
    public SuccessIgnoringListener(AuthActivity authActivity) {
    }

    @Override
    public void onSuccess(Void aVoid) {
    }
}
