/*
 * Observes a loading flag for the parking screen: true shows the loading dialog, and false hands
 * the activity to a delayed action. Each posted value must be a non-null Boolean, or the unboxing
 * in the if throws.
 */
package app.parking;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;

import java.util.Objects;

import rf.poputi.Views.Parking.ParkingActivity;

public final class LoadingCallback implements Observer {
  public final ParkingActivity target;

  @Override
  public final void onChanged(Object t) {
    Boolean it = (Boolean) t;

    Objects.requireNonNull(this.target);
    if (it) {
      UtilsKt.setLoadingDialog(this.target);
    } else {
      UtilsKt.postDelayedActivityAction(target);
    }
  }

  public LoadingCallback(ParkingActivity parkingActivity) {
    this.target = parkingActivity;
  }
}
