/*
 * Reacts to a documents-status response by showing the updated-documents dialog. The dialog is
 * shown when the request failed or when the response carries a message. A successful response with
 * a null message does nothing.
 */
package app.ui.main;

import android.os.Handler;

import androidx.lifecycle.Observer;

import java.util.Objects;

import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.Main.MainActivity;

public final class DocsUpdateHandler implements Observer {
    public final MainActivity activity;

    public DocsUpdateHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onChanged(Object value) {
        MainActivity activity = this.activity;
        SimpleResponse simpleResponse = (SimpleResponse) value;
        Objects.requireNonNull(activity);
        if (!simpleResponse.isSuccess() || simpleResponse.getMessage() != null) {
            // new Handler() uses the calling thread's looper, so the dialog is shown on a later
            // message instead of inside this callback.
            new Handler().post(new ShowDocsDialogTask(activity));
        }
    }
}
