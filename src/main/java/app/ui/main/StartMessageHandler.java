/*
 * Shows a start-up notice from a start-message response. When the request succeeds and data is
 * present, the data is cast to StartMessage. Its text is shown in a dialog titled "Внимание!" with
 * a single "Хорошо" button. A failed response and a response with null data are both ignored with
 * no toast.
 */
package app.ui.main;

import androidx.lifecycle.Observer;

import java.util.Objects;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.StartMessage;
import rf.poputi.Views.Main.MainActivity;

public final class StartMessageHandler implements Observer {
    public final MainActivity activity;

    public StartMessageHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onChanged(Object value) {
        MainActivity activity = this.activity;
        SimpleResponse simpleResponse = (SimpleResponse) value;
        Objects.requireNonNull(activity);
        if (simpleResponse.isSuccess()) {
            if (simpleResponse.getData() != null) {
                UtilsKt.showMessageDialog(activity, "Внимание!", ((StartMessage) simpleResponse.getData()).getMessage(), "Хорошо", null, null, true, null);
            }
        }
    }
}
