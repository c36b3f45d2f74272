package app.ride.sheet;

import rf.poputi.Data.Models.Tariff;

import app.tariff.sheet.TariffSheetDialog;

/**
 * Carousel callbacks. Info reports the serial number and tariff id to the listener, through
 * onBookRequested when not renting or onRentRequested when renting.
 */
public class PaymentTariffListener implements TariffPagerAdapter.TariffListener {

    public final TransportSheetFragment sheet;

    public PaymentTariffListener(TransportSheetFragment sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onInfoClick(Tariff tariff) {
        // rent does not change between the two checks, so exactly one of the two calls runs.
        if (!sheet.rent) {
            sheet.listener.onBookRequested(sheet.viewModel.transport.getSerial_num(), tariff.getTariff_id());
        }
        if (sheet.rent) {
            sheet.listener.onRentRequested(sheet.viewModel.transport.getSerial_num(), tariff.getTariff_id());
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
