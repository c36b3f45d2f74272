/*
 * Maps a loading flag for ScannerActivity to UtilsKt calls: true shows the loading dialog, and
 * false hands the activity to postDelayedActivityAction.
 */
package scanner.result;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;

import rf.poputi.Views.Scanner.ScannerActivity;

public final class ScannerToggleCallback implements Observer {

	public final ScannerActivity scanner;

	public ScannerToggleCallback(ScannerActivity scanner) {
		this.scanner = scanner;
	}

	@Override
	public final void onChanged(Object o) {
        ScannerActivity activity = this.scanner;
        // The value must be a non-null Boolean, because it is unboxed in the test below.
        Boolean isLoading = (Boolean)o;
        if (isLoading) {
            UtilsKt.setLoadingDialog(activity);
        } else {
            UtilsKt.postDelayedActivityAction(activity);
        }

	}
}
