/*
 * Handles the dialog's confirm button: it looks up the card at the stored position and passes its
 * id and that position to the adapter's callback.
 */
package app.bankcards;

import android.content.DialogInterface;

public class DeleteCardListener implements DialogInterface.OnClickListener {

    public final CardsAdapter adapter;
    public final int position;

    public DeleteCardListener(CardsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The id is read when the button is clicked, not when the dialog is built.
        adapter.callback.onDelete(adapter.cards.get(position).getCard_id(), position);
    }
}
