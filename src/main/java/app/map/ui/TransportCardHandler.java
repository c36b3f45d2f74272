/*
 * Shows or removes the transport sheet according to a transport-list response, and tells
 * mapInteractionListener whether the map card should be visible. A non-empty list puts a new
 * TransportSheetFragment holding that list into first_fragment_container under the tag
 * "transport_card", then passes false. An empty list removes the tagged sheet, if there is one,
 * and passes true. A successful response with null data changes nothing. A failure removes the
 * sheet, passes true and shows the errors in a long toast. Fragment work is skipped while the
 * fragment is not attached, but the listener is still told.
 */
package app.map.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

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

public final class TransportCardHandler implements Observer {
    public final MapFragment mapFragment;

    public TransportCardHandler(MapFragment fragment) {
        this.mapFragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        MapFragment mapFragment = this.mapFragment;
        SimpleResponse simpleResponse = (SimpleResponse) value;
        Objects.requireNonNull(mapFragment);
        if (simpleResponse.isSuccess()) {
            TransportCardListener mapInteractionListener;
            // Null data on success skips both branches and reaches the final return with nothing
            // changed.
            if (simpleResponse.getData() != null && ((List) simpleResponse.getData()).size() > 0) {
                // getChildFragmentManager throws IllegalStateException when the fragment is not
                // attached, so this check guards it.
                if (mapFragment.isAdded()) {
                    FragmentManager childFragmentManager = mapFragment.getChildFragmentManager();
                    FragmentTransaction transaction = childFragmentManager.beginTransaction();
                    List data = (List) simpleResponse.getData();
                    Fragment transportSheetFragment = new TransportSheetFragment();
                    Bundle bundle = new Bundle();
                    // The data must be an ArrayList of Parcelable items. Any other List type makes
                    // this cast throw.
                    bundle.putParcelableArrayList("transport_arg", (ArrayList) data);
                    transportSheetFragment.setArguments(bundle);
                    // replace clears whatever is in the container, including an earlier card,
                    // before adding the new sheet under the same tag.
                    transaction.replace(R.id.first_fragment_container, transportSheetFragment, "transport_card");
                    // A plain commit throws IllegalStateException once the host state has been
                    // saved. The empty-list branch uses commitAllowingStateLoss instead.
                    transaction.commit();
                }
                mapInteractionListener = mapFragment.mapInteractionListener;
                if (mapInteractionListener != null) {
                    // Per TransportCardListener, false signals that the panel is shown.
                    mapInteractionListener.setCardVisible(false);
                    return;
                }
                return;
            }
            if (simpleResponse.getData() != null && ((List) simpleResponse.getData()).size() == 0) {
                // The tag lookup runs again below, so a sheet found here is looked up twice in a
                // row.
                if (mapFragment.isAdded() && mapFragment.getChildFragmentManager().findFragmentByTag("transport_card") != null) {
                    FragmentManager childFragmentManager = mapFragment.getChildFragmentManager();
                    FragmentTransaction transaction = childFragmentManager.beginTransaction();
                    transaction.remove(mapFragment.getChildFragmentManager().findFragmentByTag("transport_card"));
                    // This allows the removal after state has been saved, at the risk that the
                    // removal is lost if the state is restored.
                    transaction.commitAllowingStateLoss();
                }
                mapInteractionListener = mapFragment.mapInteractionListener;
                if (mapInteractionListener != null) {
                    mapInteractionListener.setCardVisible(true);
                    return;
                }
                return;
            }
            return;
        }
        // Failure path: the card is removed only if one exists. Otherwise the call still falls
        // through to the listener and the toast.
        if (mapFragment.isAdded() && mapFragment.getChildFragmentManager().findFragmentByTag("transport_card") != null) {
            FragmentManager childFragmentManager = mapFragment.getChildFragmentManager();
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            Fragment card = mapFragment.getChildFragmentManager().findFragmentByTag("transport_card");
            Objects.requireNonNull(card);
            transaction.remove(card);
            transaction.commit();
        }
        TransportCardListener mapInteractionListener = mapFragment.mapInteractionListener;
        if (mapInteractionListener != null) {
            mapInteractionListener.setCardVisible(true);
        }
        UtilsKt.showLongToast(simpleResponse.getErrors());
    }
}
