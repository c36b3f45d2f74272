/*
 * Reacts to a lock event for a transport carried in the captured intent. It finds the pager page
 * whose transport has the same serial number, switches to it without animation, and posts a
 * RefreshRunnable on the bottom action card. The string passed to accept is not read.
 */
package app.transport.sheet;

import android.content.Intent;

import androidx.core.util.Consumer;
import androidx.viewpager.widget.ViewPager;

import rf.poputi.Data.Models.Transport;

public final class TransportLockListener implements Consumer {
    public final TransportSheetFragment.ReceiverHolder host;
    public final Intent intent;

    public TransportLockListener(TransportSheetFragment.ReceiverHolder receiverHolder, Intent intent) {
        this.host = receiverHolder;
        this.intent = intent;
    }

    @Override
    public final void accept(Object obj) {
        String str = (String) obj;
        TransportSheetFragment sheet = this.host.sheet;
        Transport parcelableExtra = this.intent.getParcelableExtra("transport_locked");
        TransportPagerAdapter transportPagerAdapter = sheet.pagerAdapter;
        // Nothing happens when the adapter is missing or empty, or when the intent has no
        // transport under transport_locked.
        if (transportPagerAdapter == null || transportPagerAdapter.getCount() <= 0 || parcelableExtra == null) {
            return;
        }
        // Only the first page with a matching serial number is used. With no match, the pager and
        // sheet stay as they were.
        for (int i = 0; i < sheet.pagerAdapter.getCount(); i++) {
            app.ride.sheet.TransportSheetFragment page = (app.ride.sheet.TransportSheetFragment) sheet.pagerAdapter.getItem(i);
            if (page.viewModel.transport.getSerial_num().equals(parcelableExtra.getSerial_num())) {
                ViewPager viewPager = sheet.transportPager;
                if (viewPager != null) {
                    // Passing false switches pages at once, without smooth scrolling.
                    viewPager.setCurrentItem(i, false);
                }
                // Posting queues the refresh to run later on the card's thread, after this
                // callback returns.
                sheet.bottomActionCard.post(new RefreshRunnable(sheet));
                return;
            }
        }
    }
}
