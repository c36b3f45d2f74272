/*
 * Keeps a Context as a LinkTouchMovementMethod.LinkClickListener and declares no other members.
 */
package app.ui;

import android.content.Context;

public class ContextHolder implements LinkTouchMovementMethod.LinkClickListener {

    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
