/*
 * Runs on a java.util.Timer thread once a second while paid time is counted. Each run hands a
 * TickUiTask to the fragment's UI thread, then advances the shared elapsed-milliseconds counter.
 * The tariff figures are kept only for the UI task to read.
 */
package app.ride.sheet;

import java.util.TimerTask;

public class TickTask extends TimerTask {
        public final TransportSheetFragment fragment;
        public final long[] elapsedHolder;
        public final float periodMinutes;
        public final float freeMinutes;
        public final float pricePerUnit;
        public final float basePrice;

        public TickTask(TransportSheetFragment fragment,
                    long[] elapsedHolder,
                    float periodMinutes,
                    float freeMinutes,
                    float pricePerUnit,
                    float basePrice) {
            this.fragment = fragment;
            this.elapsedHolder = elapsedHolder;
            this.periodMinutes = periodMinutes;
            this.freeMinutes = freeMinutes;
            this.pricePerUnit = pricePerUnit;
            this.basePrice = basePrice;
        }

        @Override
        public void run() {
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new TickUiTask(this));
            }
            // The counter advances even when no activity is attached, so elapsed time keeps
            // growing while nothing is drawn.
            elapsedHolder[0] += 1000;
        }
    }
