/*
 * Redraws the paid clock on the main thread from its TickTask's elapsed milliseconds, prices the
 * ride from the task's tariff figures, and copies elapsed seconds into the booking or trip. It may
 * also ask the fragment to restart paid timing at the minute price.
 */
package app.ride.sheet;

import java.util.concurrent.TimeUnit;

import app.util.UtilsKt;
import rf.poputi.R;

public class TickUiTask implements Runnable {
        public final TickTask tickTask;
        public TickUiTask(TickTask tickTask) {
            this.tickTask = tickTask;
        }
        @Override
        public void run() {
            // Each unit is found by subtracting the larger ones: 3,725,000 ms gives 1 hour, 62 −
            // 60 = 2 minutes and 3725 − 120 − 3600 = 5 seconds, shown as 1:02:05.
            long hours = TimeUnit.MILLISECONDS.toHours(tickTask.elapsedHolder[0]);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(tickTask.elapsedHolder[0]) - TimeUnit.HOURS.toMinutes(hours);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(tickTask.elapsedHolder[0]) -
                    TimeUnit.MINUTES.toSeconds(minutes) -
                    TimeUnit.HOURS.toSeconds(hours);
            tickTask.fragment.timeText.setText(String.format("%01d:%02d:%02d", hours, minutes, seconds));

            // Число оплачиваемых периодов и текущая стоимость
            int remainedMinutes = (int) Math.ceil((float) tickTask.elapsedHolder[0] / 1000 / 60 / tickTask.periodMinutes);
            // Periods round up, so a started period is charged in full: with a 10-minute period, 7
            // minutes gives ceil(0.7) = 1. In per-minute mode of a paid trip, freeMinutes is the
            // first period already in basePrice, so 12 minutes gives 12 − 10 = 2.
            if (tickTask.freeMinutes != 1 && tickTask.periodMinutes == 1 && tickTask.fragment.tariffMode == TransportSheetFragment.ChargeMode.PAID_TRIP) {
                remainedMinutes -= (int) tickTask.freeMinutes;
            }
            float currentPrice = remainedMinutes * tickTask.pricePerUnit + tickTask.basePrice;

            if (tickTask.fragment.isAdded()) {
                tickTask.fragment.priceText.setText(UtilsKt.formatDecimal(currentPrice) + tickTask.fragment.getResources().getString(R.string.currency));
                if (tickTask.fragment.viewModel.transport.getBooking() != null) {
                    tickTask.fragment.viewModel.transport.getBooking().setTime(tickTask.elapsedHolder[0] / 1000);
                }
                if (tickTask.fragment.viewModel.transport.getTrip() != null) {
                    tickTask.fragment.viewModel.transport.getTrip().setTime(tickTask.elapsedHolder[0] / 1000);
                }
            }

            // После первого периода перезапуск таймера с поминутной ценой
            if (remainedMinutes > 1) {
                // With period 10, 601 s gives ceil(1.0017) = 2, so startPaidTimer(601,000) runs
                // and finds 601 s past the 600 s first period.
                if (tickTask.periodMinutes != 1 && tickTask.freeMinutes != 0 && tickTask.fragment.tariffMode == TransportSheetFragment.ChargeMode.PAID_TRIP) {
                    tickTask.fragment.startPaidTimer(tickTask.elapsedHolder[0]);
                }
            }
        }
    }
