/*
 * Handles the reply to a rent started from the sheet, applying it to the page currently shown in
 * the pager. On success it shows the trip on that page, first opening the lock key dialog when the
 * transport carries a code. Failures branch on error code: 1 shows an error toast whose add-card
 * action opens the bank cards screen, 2 shows the debt dialog with the user's debt, and any other
 * code shows the errors in an attention dialog.
 */
package app.transport.sheet;

import androidx.lifecycle.Observer;

import app.debt.DebtDialogFragment;
import app.ui.lockkey.LockKeyDialog;
import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Trip;
import rf.poputi.Data.Models.User;
import rf.poputi.R;
import rf.poputi.Views.Main.MainActivity;

public final class RentResultObserver implements Observer {
    public final TransportSheetFragment fragment;

    public RentResultObserver(TransportSheetFragment transportSheetFragment) {
        this.fragment = transportSheetFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        TransportSheetFragment transportSheetFragment = this.fragment;
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        // The page is looked up before the reply is checked, so the pager and adapter must already
        // exist even for a failed reply. If the user has swiped in the meantime, the trip goes to
        // the page now current.
        app.ride.sheet.TransportSheetFragment page = (app.ride.sheet.TransportSheetFragment) transportSheetFragment.pagerAdapter.getItem(transportSheetFragment.transportPager.getCurrentItem());
        if (simpleResponse.isSuccess()) {
            if (((Trip) simpleResponse.getData()).getTransport().getCode() != null) {
                LockKeyDialog.showLockKeyDialog(transportSheetFragment.getChildFragmentManager(), ((Trip) simpleResponse.getData()).getTransport().getCode());
            }
            page.showTrip((Trip) simpleResponse.getData());
        } else if (simpleResponse.getError_code() == 1) {
            UtilsKt.showErrorToast(transportSheetFragment.getActivity(), transportSheetFragment.getString(R.string.bank_card_error_trip), transportSheetFragment.getString(R.string.add_card), null, new BankCardsOpener(transportSheetFragment));
        } else if (simpleResponse.getError_code() == 2) {
            // The debt dialog appears only when the host is a MainActivity with a loaded user;
            // otherwise error code 2 shows nothing.
            if (transportSheetFragment.getActivity() != null && (transportSheetFragment.getActivity() instanceof MainActivity)) {
                User user = ((MainActivity) transportSheetFragment.getActivity()).viewModel.getUser();
                if (user != null) {
                    new DebtDialogFragment(user.getDebt()).show(transportSheetFragment.getChildFragmentManager(), transportSheetFragment.getTag());
                }
            }
        } else {
            // requireContext throws if the sheet is detached when the reply arrives.
            UtilsKt.showAttentionDialog(transportSheetFragment.requireContext(), simpleResponse.getErrors());
        }
    }
}
