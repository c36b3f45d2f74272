/*
 * Holds the parking activity and the read-only flag that TransportClickListener reads to decide
 * whether a tapped transport triggers a request.
 */
package app.parking;

import rf.poputi.Views.Parking.ParkingActivity;

public class TransportOptions implements TransportListAdapter.TransportListener {
  public final ParkingActivity activity;
  public final boolean readOnly;

  public TransportOptions(ParkingActivity activity, boolean readOnly) {
    super();

    this.activity = activity;
    this.readOnly = readOnly;
  }
}
