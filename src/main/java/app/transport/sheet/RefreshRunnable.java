/*
 * Calls the fragment's onRefreshRequested when run, so a refresh can be posted or delayed as a
 * Runnable.
 */
package app.transport.sheet;

public class RefreshRunnable implements Runnable {

  public final TransportSheetFragment fragment;

  public RefreshRunnable(TransportSheetFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    TransportSheetFragment fragment = this.fragment;

    fragment.onRefreshRequested();
  }
}
