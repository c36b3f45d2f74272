/*
 * Handles the server reply for a scanned QR code. On success it finishes ScannerActivity with
 * RESULT_OK, the scanned text as "qr_result" and the response data as "parking_result". On failure
 * it shows the errors and keeps scanning open.
 */
package scanner.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;

import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.Scanner.ScannerActivity;

public final class QrResultCallback implements Observer {

	public final ScannerActivity.ScanCallback owner;
	/**
	 * Captured at construction, so the returned text is exactly what was scanned, whatever the
	 * screen shows later.
	 */
	public final String qrText;

	public QrResultCallback(ScannerActivity.ScanCallback owner, String qrText) {
		this.owner = owner;
		this.qrText = qrText;
	}

	@Override
	public final void onChanged(Object o) {
        ScannerActivity.ScanCallback callback = this.owner;
        String text = this.qrText;
        // Expects a SimpleResponse whose data is Parcelable on success.
        SimpleResponse response = (SimpleResponse) o;
        if (response.isSuccess()) {
            callback.activity.setResult(Activity.RESULT_OK,
                    new Intent().putExtra("qr_result", text).putExtra("parking_result", (Parcelable)response.getData()));
            callback.activity.finish();
        } else {
            UtilsKt.showAttentionDialog(callback.activity, response.getErrors());
        }
	}
}
