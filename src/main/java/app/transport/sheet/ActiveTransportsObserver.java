/*
 * Applies the server's list of the user's active transports to the transport sheet and its pager
 * pages. A successful empty list clears the shared busy and booking flags and hides the card
 * through the parent map fragment. A non-empty list is matched to pages by serial number, and each
 * matched page gets the booking or trip copied into its view model, with a free countdown or a
 * paid timer started. A failed reply, or a sheet that is detached or has no view, changes nothing.
 */
package app.transport.sheet;

import androidx.lifecycle.Observer;

import java.util.List;
import java.util.Objects;

import app.map.ui.MapFragment;
import app.viewmodel.ParkingViewModel;
import rf.poputi.Data.Models.Booking;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Transport;
import rf.poputi.Data.Models.Trip;

public final class ActiveTransportsObserver implements Observer {
    /**
     * Sheet whose shared state, sheet behaviour and pager adapter are read on every change.
     */
    public final TransportSheetFragment fragment;

    public ActiveTransportsObserver(TransportSheetFragment transportSheetFragment) {
        this.fragment = transportSheetFragment;
    }

    /**
     * Assumes the reply data is a List of Transport, and that the parent fragment is a MapFragment
     * when the list is empty.
     */
    @Override
    public final void onChanged(Object obj) {
        TransportSheetFragment transportSheetFragment = this.fragment;
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        Objects.requireNonNull(transportSheetFragment);
        if (simpleResponse.isSuccess() && transportSheetFragment.isAdded() && transportSheetFragment.getView() != null) {
            // For an empty list, the card is hidden only if the state was busy or booked. Both
            // flags are cleared, so a repeated empty result does nothing.
            if (((List) simpleResponse.getData()).size() == 0) {
                ParkingViewModel parkingViewModel = transportSheetFragment.sharedState;
                if (parkingViewModel.isBusy || parkingViewModel.hasBooking) {
                    parkingViewModel.isBusy = false;
                    parkingViewModel.hasBooking = false;
                    transportSheetFragment.sheetBehavior.setHideable(true);
                    ((MapFragment) transportSheetFragment.getParentFragment()).hideTransportCard(true);
                    return;
                }
                return;
            }
            // Each transport in the reply is checked against every page, so the cost grows with
            // both counts.
            for (int i = 0; i < ((List) simpleResponse.getData()).size(); i++) {
                for (int i2 = 0; i2 < transportSheetFragment.pagerAdapter.getCount(); i2++) {
                    app.ride.sheet.TransportSheetFragment page = (app.ride.sheet.TransportSheetFragment) transportSheetFragment.pagerAdapter.getItem(i2);
                    // A page whose view is gone or which is detached is skipped, so its model
                    // keeps its old booking or trip.
                    if (page.viewModel.transport.getSerial_num().equals(((Transport) ((List) simpleResponse.getData()).get(i)).getSerial_num()) && page.getView() != null && page.isAdded()) {
                        if (((Transport) ((List) simpleResponse.getData()).get(i)).getBooking() != null) {
                            Booking booking = ((Transport) ((List) simpleResponse.getData()).get(i)).getBooking();
                            page.viewModel.transport.setBooking(booking);
                            float booking_free_minutes = page.viewModel.transport.getBooking().getTariff().getBooking_free_minutes();
                            float time = page.viewModel.transport.getBooking().getTime();
                            float bookingFreeSeconds = page.viewModel.transport.getBooking().getTariff().getBooking_free_minutes() * 60.0f;
                            // The time is divided by 60 against a minute allowance, so the code
                            // treats it as seconds. With 10 free minutes and a time of 720 s, 10 -
                            // 12 = -2 ≤ 0, so the paid timer starts at (720 - 600) * 1000 = 120000
                            // ms. With 300 s, 10 - 5 = 5 leaves a free countdown. Exactly at the
                            // limit counts as paid here.
                            if (booking_free_minutes - (time / 60.0f) <= 0.0f) {
                                page.startPaidTimer((long) ((time - bookingFreeSeconds) * 1000.0f));
                            } else {
                                page.startFreeCountdown();
                            }
                        }
                        // When a transport has both a booking and a trip, the booking branch runs
                        // first and this branch then replaces the booking and restarts the timer.
                        if (((Transport) ((List) simpleResponse.getData()).get(i)).getTrip() != null) {
                            if (((Transport) ((List) simpleResponse.getData()).get(i)).getTrip().getWaiting() == null) {
                                Trip trip = ((Transport) ((List) simpleResponse.getData()).get(i)).getTrip();
                                page.viewModel.transport.setBooking(null);
                                page.viewModel.transport.setTrip(trip);
                                float tripTime = page.viewModel.transport.getTrip().getTime();
                                float rent_free_minutes = page.viewModel.transport.getTrip().getTariff().getRent_free_minutes();
                                // This uses < 0, unlike the booking check, so a trip exactly at
                                // its free limit still gets the free countdown. For example, 5
                                // free minutes with 420 s gives 5 - 7 = -2, and the paid timer
                                // starts at (420 - 300) * 1000 = 120000 ms.
                                if (rent_free_minutes - (tripTime / 60.0f) < 0.0f) {
                                    page.startPaidTimer((long) ((tripTime - (rent_free_minutes * 60.0f)) * 1000.0f));
                                } else {
                                    page.startFreeCountdown();
                                }
                            } else {
                                // A waiting trip keeps the existing booking and starts the paid
                                // timer from the waiting time, with no free-minute allowance.
                                page.viewModel.transport.setTrip(((Transport) ((List) simpleResponse.getData()).get(i)).getTrip());
                                page.startPaidTimer((long) (page.viewModel.transport.getTrip().getWaiting().getTime() * 1000.0f));
                            }
                        }
                        // Only the first page with a matching serial number is updated for each
                        // transport.
                        break;
                    }
                }
            }
        }
    }
}
