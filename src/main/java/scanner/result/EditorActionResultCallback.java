/*
 * Handles the server reply to a code typed in ScannerActivity and submitted through
 * InputEditorActionListener. A successful SimpleResponse ends the activity with RESULT_OK and
 * returns the typed text and the response data. A failed one leaves the activity open and shows
 * the errors.
 */
package scanner.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;

import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.Scanner.ScannerActivity;

public final class EditorActionResultCallback implements Observer {

	public final ScannerActivity.InputEditorActionListener owner;
	public final EditText input;

	public EditorActionResultCallback(ScannerActivity.InputEditorActionListener owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}

	@Override
	public final void onChanged(Object o) {
        ScannerActivity.InputEditorActionListener listener = this.owner;
        EditText codeInput = this.input;

        // The observed value must be a SimpleResponse, and on success its data must be Parcelable,
        // or the casts throw.
        SimpleResponse response = (SimpleResponse) o;

        if (response.isSuccess()) {
            // The text is read from the field when the reply arrives, so any edit made while the
            // request was pending is what the caller receives.
            listener.activity.setResult(Activity.RESULT_OK, new Intent().putExtra("qr_result",
                            codeInput.getText().toString()).putExtra("parking_result", (Parcelable)response.getData()));
            listener.activity.finish();
        } else {
            UtilsKt.showAttentionDialog(listener.activity, response.getErrors());
        }

	}
}
