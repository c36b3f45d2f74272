/*
 * Ties the transport sheet fragment to TransportSheet.Listener and declares no methods of its own.
 */
package app.transport.sheet;

import app.ride.sheet.TransportSheet;

public class PageListenerAdapter implements TransportSheet.Listener {

  public final TransportSheetFragment fragment;

  public PageListenerAdapter(TransportSheetFragment fragment) {
    this.fragment = fragment;
  }
}
