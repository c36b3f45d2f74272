/*
 * Turns LoadingReason updates into the sheet's loading dialog. While a reason is loading, it is
 * passed to setLoadingReasonDialog on the child fragment manager. Once loading stops,
 * postDelayedFragmentRefresh is called on that manager instead.
 */
package app.transport.sheet;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.util.UtilsKt;

import rf.poputi.Data.Models.LoadingReason;

public final class LoadingReasonObserver implements Observer {

  public final TransportSheetFragment fragment;

  public LoadingReasonObserver(TransportSheetFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onChanged(Object value) {

    Fragment fragment = this.fragment;

    LoadingReason reason = (LoadingReason) value;

    if (reason.isLoading()) {
      UtilsKt.setLoadingReasonDialog(fragment.getChildFragmentManager(), reason);
    } else {
      UtilsKt.postDelayedFragmentRefresh(fragment.getChildFragmentManager());
    }
  }
}
