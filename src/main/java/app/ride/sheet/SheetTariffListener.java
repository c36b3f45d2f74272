/*
 * Tariff callbacks for the short tariff list built by TransportResponseObserver. An info click
 * asks the sheet's listener to refresh, and does nothing while that listener is null; a book click
 * smooth-scrolls the stacked carousel to that index; a tariff click opens a TariffSheetDialog for
 * the tariff.
 */
package app.ride.sheet;

import rf.poputi.Data.Models.Tariff;

import app.tariff.sheet.TariffSheetDialog;

public class SheetTariffListener implements TariffPagerAdapter.TariffListener {

    public final TransportSheetFragment sheet;

    public SheetTariffListener(TransportSheetFragment sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onInfoClick(Tariff tariff) {
        if (sheet.listener != null) {
            sheet.listener.onRefreshRequested();
        }
    }

    @Override
    public void onBookClick(int index) {
        sheet.tariffRecycler.smoothScrollToPosition(index);
    }

    @Override
    public void onTariffClick(Tariff tariff) {
        TariffSheetDialog sheetDialog = new TariffSheetDialog(tariff);
        sheetDialog.show(sheet.getChildFragmentManager(), sheet.getTag());
    }
}
