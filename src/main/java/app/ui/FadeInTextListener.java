/*
 * Animator listener that, when its animation ends, sets the stored text on the view and fades the
 * view to full opacity over 500 ms.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.TextView;

public class FadeInTextListener extends AnimatorListenerAdapter {
    public final TextView textView;
    public final String text;

    public FadeInTextListener(LoadingReasonDialogFragment fragment, TextView textView, String text) {
        this.textView = textView;
        this.text = text;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.textView.setText(this.text);
        // The fade starts from the view's current alpha, so it is visible only if something
        // earlier lowered it.
        this.textView.animate().setDuration(500).alpha(1.0f).start();
    }
}
