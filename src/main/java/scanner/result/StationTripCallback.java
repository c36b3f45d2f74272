/*
 * Handles a station-trip reply for ScannerActivity. On success it finishes the activity with the
 * response data under "station_trip". On failure it shows the errors as a long toast and leaves
 * the activity open.
 */
package scanner.result;

import android.content.Intent;
import android.os.Parcelable;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;

import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Views.Scanner.ScannerActivity;

public final class StationTripCallback implements Observer {

	public final ScannerActivity.ScanCallback owner;

	public StationTripCallback(ScannerActivity.ScanCallback owner) {
		this.owner = owner;
	}

	@Override
	public final void onChanged(Object o) {
        ScannerActivity.ScanCallback callback = this.owner;
        SimpleResponse response = (SimpleResponse) o;
        if (response.isSuccess()) {
            // Result code 128 rather than RESULT_OK, so a caller checking only for RESULT_OK won't
            // treat this as a scan result.
            callback.activity.setResult(128, new Intent()
                    .putExtra("station_trip", (Parcelable)response.getData()));
            callback.activity.finish();
        } else {
            UtilsKt.showLongToast(response.getErrors());
        }
	}
}
