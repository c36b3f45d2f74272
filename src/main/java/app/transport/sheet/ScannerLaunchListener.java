/*
 * Starts the scanner screen for a result from the scan holder's sheet. The string passed to accept
 * is ignored.
 */
package app.transport.sheet;

import android.content.Intent;

import androidx.core.util.Consumer;

import rf.poputi.Views.Scanner.ScannerActivity;

public final class ScannerLaunchListener implements Consumer {
    public final TransportSheetFragment.ScanSlideHolder host;

    public ScannerLaunchListener(TransportSheetFragment.ScanSlideHolder scanSlideHolder) {
        this.host = scanSlideHolder;
    }

    @Override
    public final void accept(Object obj) {
        TransportSheetFragment.ScanSlideHolder scanSlideHolder = this.host;
        String str = (String) obj;
        // Request code 25 is what identifies this launch when the scanner's result comes back to
        // the sheet's onActivityResult.
        scanSlideHolder.sheet.startActivityForResult(new Intent(scanSlideHolder.sheet.getContext(), ScannerActivity.class), 25);
    }
}
