/*
 * Completion listener for a Firebase instance-id request. A failed task is logged as a warning
 * with its exception. On success the token string is passed to App.sendText.
 */
package app.ui.main;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import rf.poputi.App;
import rf.poputi.Views.Main.MainActivity;

public class FcmTokenListener implements OnCompleteListener<InstanceIdResult> {
    public FcmTokenListener(MainActivity activity) {

    }

    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            Log.w("rf.poputi", "getInstanceId failed", task.getException());
            return;
        }

        // getResult is reached only after the success check, because Task.getResult throws on a
        // failed task.
        InstanceIdResult result = task.getResult();
        String instanceToken = result.getToken();
        App.sendText(instanceToken);
    }
}
