/*
 * Runnable that shows the updated-documents confirm dialog on the activity it holds.
 * DocsUpdateHandler and UserInfoHandler post it through a Handler, so the dialog opens after their
 * observer callbacks return. Each run builds new button listeners bound to the same activity.
 */
package app.ui.main;

import java.util.Objects;

import app.util.UtilsKt;
import rf.poputi.Views.Main.MainActivity;

public final class ShowDocsDialogTask implements Runnable {
    public final MainActivity activity;

    public ShowDocsDialogTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        Objects.requireNonNull(activity);
        // "Я согласен" sends the acceptance through AcceptDocsListener. "Открыть документы" opens
        // the documents page through OpenDocsListener.
        UtilsKt.showConfirmDialog(activity, "Мы обновили документы", "Нажимая \"Я согласен\", ты подтверждаешь, что прочел обновлённые документы и согласен с условиями работы сервиса.", "Я согласен", "Открыть документы", null, new AcceptDocsListener(activity), new OpenDocsListener(activity), false, null);
    }
}
