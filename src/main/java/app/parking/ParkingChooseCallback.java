package app.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;

import java.util.Objects;

import rf.poputi.Data.Models.SimpleResponse;

/**
 * On success, returns the chosen transport's serial number and the response data to the caller
 * and closes the activity. On failure, shows the errors as a toast.
 */
public final class ParkingChooseCallback implements Observer {
  public final TransportOptions target;
  public final String serialNumber;

  @Override
  public final void onChanged(Object t) {
    SimpleResponse response = (SimpleResponse) t;

    Objects.requireNonNull(this.target);
    if (response.isSuccess()) {
      // A response whose data is not Parcelable throws ClassCastException here.
      this.target.activity.setResult(Activity.RESULT_OK, new Intent().putExtra("parking_choose", serialNumber).putExtra("parking_choose_model", (Parcelable) response.getData()));
      this.target.activity.finish();
    } else {
      UtilsKt.showLongToast(response.getErrors());
    }
  }

  public ParkingChooseCallback(TransportOptions transportOptions, String serialNumber) {
    this.target = transportOptions;
    this.serialNumber = serialNumber;
  }
}
