/*
 * Handles the transport fetch result for TransportSheetFragment. On success it binds the
 * transport, then builds both tariff views from the model's tariffs: a short list driven by
 * SheetTariffListener, and a stacked carousel driven by PaymentTariffListener with a
 * StackAnimationListener on its transformer. Both adapters receive the same tariffs array. On
 * failure it only toasts the errors and leaves the views untouched.
 */
package app.ride.sheet;

import androidx.lifecycle.Observer;

import com.littlemango.stacklayoutmanager.StackLayoutManager;

import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Transport;

import app.ui.FirstItemOffsetDecoration;
import tariff.carousel.stack.ScaleTransformer;
import tariff.carousel.stack.StackItemTransformer;

import app.util.UtilsKt;

public final class TransportResponseObserver implements Observer {
    public final TransportSheetFragment sheet;

    public TransportResponseObserver(TransportSheetFragment sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onChanged(Object o) {
        TransportSheetFragment sheet = this.sheet;
        SimpleResponse response = (SimpleResponse) o;
        if (response.isSuccess()) {
            // getData is cast to Transport at each use, so it must be a Transport whenever
            // isSuccess is true.
            sheet.bindTransport((Transport) response.getData());
            sheet.shortTariffsRecycler.addItemDecoration(new FirstItemOffsetDecoration(UtilsKt.dpToPx(12.0F)));
            sheet.shortTariffsRecycler.setAdapter(new ShortTariffAdapter(((Transport) response.getData()).getModel().getTariffs(), sheet.getContext()));
            ((ShortTariffAdapter) sheet.shortTariffsRecycler.getAdapter()).listener = new SheetTariffListener(sheet);
            StackLayoutManager stackLayoutManager = new StackLayoutManager(StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT, 5,
                    ScaleTransformer.class, StackItemTransformer.class);
            int globalOffset = UtilsKt.dpToPx(29.0F);
            stackLayoutManager.setItemOffset(globalOffset);
            // The layout manager is set before the adapter, in the same order TransportSheet uses.
            sheet.tariffRecycler.setLayoutManager(stackLayoutManager);
            TariffPagerAdapter pagerAdapter = new TariffPagerAdapter(((Transport) response.getData()).getModel().getTariffs(), sheet.getContext(), sheet.rent);
            pagerAdapter.listener = new PaymentTariffListener(sheet);
            // The cast to ScaleTransformer holds because ScaleTransformer.class was passed as the
            // animation class above; its callback is assigned before setAdapter.
            ScaleTransformer animation = (ScaleTransformer) stackLayoutManager.getAnimation();
            StackAnimationListener animationListener = new StackAnimationListener(sheet, pagerAdapter, stackLayoutManager);
            animation.callback = animationListener;
            sheet.tariffRecycler.setAdapter(pagerAdapter);
            // With rent on and a listener present, the sheet is moved to its fully slid state at
            // offset 1.0 right after binding.
            if (sheet.rent && sheet.listener != null) {
                sheet.applySlideOffset(1.0F);
            }
        } else {
            UtilsKt.showShortToast(response.getErrors());
        }
    }
}
