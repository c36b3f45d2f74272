/*
 * Consumer for accepting the updated documents. It starts the acceptance request through the main
 * activity's view model and observes the reply on that activity.
 */
package app.ui.main;

import androidx.core.util.Consumer;

import rf.poputi.Views.Main.MainActivity;

public final class AcceptDocsListener implements Consumer {
    public final MainActivity activity;

    public AcceptDocsListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void accept(Object value) {
        MainActivity activity = this.activity;
        String text = (String) value;
        // Sends the agreement acceptance. DocsUpdateHandler reopens the dialog unless the reply is
        // a clean success.
        activity.viewModel.acceptAgreements().observe(activity, new DocsUpdateHandler(activity));
    }
}
