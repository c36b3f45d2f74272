package app.map.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import j.p.q_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.transport.sheet.TransportSheetFragment;
import app.ui.callbacks.TransportCardListener;
import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;

/**
 * Обработчик ответа панели транспорта
 */

public final class TransportCardHandler implements q_2 {
    public final MapFragment mapFragment;

    public TransportCardHandler(MapFragment fragment) {
        this.mapFragment = fragment;
    }

    /**
     * There are three outcomes. A non-empty list shows the card, an empty list removes it, and a
     * failure removes it and toasts the errors. Null data on success changes nothing.
     */
    @Override
    public final void a(Object value) {
        MapFragment mapFragment = this.mapFragment;
        SimpleResponse simpleResponse = (SimpleResponse) value;
        Objects.requireNonNull(mapFragment);
        if (simpleResponse.isSuccess()) {
            TransportCardListener mapInteractionListener;
            if (simpleResponse.getData() != null && ((List) simpleResponse.getData()).size() > 0) {
                // Child transactions run only on an attached fragment. The listener below is
                // notified even when the fragment is not added.
                if (mapFragment.isAdded()) {
                    j.m.b.q_2 childFragmentManager = mapFragment.getChildFragmentManager();
                    j.m.b.a transaction = new j.m.b.a(childFragmentManager);
                    List data = (List) simpleResponse.getData();
                    Fragment transportSheetFragment = new TransportSheetFragment();
                    Bundle bundle = new Bundle();
                    // This cast holds only when the data is an ArrayList of Parcelable items.
                    bundle.putParcelableArrayList("transport_arg", (ArrayList) data);
                    transportSheetFragment.setArguments(bundle);
                    // The tag "transport_card" is how the empty and failure branches later find
                    // this card to remove it.
                    transaction.h(R.id.first_fragment_container, transportSheetFragment, "transport_card");
                    transaction.c();
                }
                mapInteractionListener = mapFragment.mapInteractionListener;
                if (mapInteractionListener != null) {
                    // Per TransportCardListener, false means the card is now shown.
                    mapInteractionListener.setCardVisible(false);
                    return;
                }
                return;
            }
            if (simpleResponse.getData() != null && ((List) simpleResponse.getData()).size() == 0) {
                // Removal runs only when a card with that tag is actually present.
                if (mapFragment.isAdded() && mapFragment.getChildFragmentManager().I("transport_card") != null) {
                    j.m.b.q_2 childFragmentManager = mapFragment.getChildFragmentManager();
                    j.m.b.a transaction = new j.m.b.a(childFragmentManager);
                    transaction.g(mapFragment.getChildFragmentManager().I("transport_card"));
                    transaction.d();
                }
                mapInteractionListener = mapFragment.mapInteractionListener;
                if (mapInteractionListener != null) {
                    // true means the card is gone.
                    mapInteractionListener.setCardVisible(true);
                    return;
                }
                return;
            }
            return;
        }
        if (mapFragment.isAdded() && mapFragment.getChildFragmentManager().I("transport_card") != null) {
            j.m.b.q_2 childFragmentManager = mapFragment.getChildFragmentManager();
            j.m.b.a transaction = new j.m.b.a(childFragmentManager);
            Fragment card = mapFragment.getChildFragmentManager().I("transport_card");
            Objects.requireNonNull(card);
            transaction.g(card);
            transaction.c();
        }
        TransportCardListener mapInteractionListener = mapFragment.mapInteractionListener;
        if (mapInteractionListener != null) {
            // A failure also reports the card as gone before the errors are shown.
            mapInteractionListener.setCardVisible(true);
        }
        UtilsKt.showLongToast(simpleResponse.getErrors());
    }
}
