/*
 * Handles booking responses observed on the transport sheet. On success, the ride sheet page
 * currently shown in the pager displays the booking. On failure, the error code picks the
 * reaction. Code 1 shows an error toast whose action opens the cards screen, code 2 shows a debt
 * dialog for the current user, and code 3 posts a documents dialog. Any other code shows the
 * response's error text as a short toast.
 */
package app.transport.sheet;

import android.os.Handler;

import androidx.lifecycle.Observer;

import app.debt.DebtDialogFragment;
import app.ride.sheet.TransportSheet;
import app.util.UtilsKt;
import app.viewmodel.AccountViewModel;

import rf.poputi.Data.Models.Booking;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.User;
import rf.poputi.R;
import rf.poputi.Views.Main.MainActivity;

public final class BookingResponseHandler implements Observer {

  public final TransportSheetFragment fragment;

  public BookingResponseHandler(TransportSheetFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onChanged(Object value) {

    TransportSheetFragment fragment = this.fragment;

    SimpleResponse response = (SimpleResponse) value;

    // The page is fetched by the pager's current index, so whichever page is shown when the
    // response arrives receives the booking.
    app.ride.sheet.TransportSheetFragment rideSheet = (app.ride.sheet.TransportSheetFragment) fragment.pagerAdapter
      .getItem(fragment.transportPager.getCurrentItem());

    if (response.isSuccess()) {
      rideSheet.showBooking((Booking) response.getData());
    } else if (response.getError_code() == 1) {
      UtilsKt.showErrorToast(fragment.getActivity(),
        fragment.getString(R.string.bank_card_error_trip),
        fragment.getString(R.string.add_card),
        null, new CardsScreenLauncher(fragment)
      );
    } else if (response.getError_code() == 2) {
      // The user is only available from a MainActivity host. If the host is something else, or the
      // user is null, no debt dialog is shown.
      if (fragment.getActivity() != null && fragment.getActivity() instanceof MainActivity) {
        MainActivity activity = (MainActivity) fragment.getActivity();
        User currentUser = activity.viewModel.getUser();
        if (currentUser != null) {
          new DebtDialogFragment(currentUser.getDebt())
            .show(fragment.getChildFragmentManager(), fragment.getTag());
        }
      }
    } else if (response.getError_code() == 3) {
      AccountViewModel viewModel = ((MainActivity) fragment.getActivity()).viewModel;
      // The dialog is posted to a Handler on the current thread's looper, so it is shown on a
      // later message rather than inside this callback.
      new Handler().post(new DocumentsDialogRunnable(fragment, viewModel));
    } else {
      UtilsKt.showShortToast(response.getErrors());
    }
  }
}
