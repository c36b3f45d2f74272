/*
 * Shows the root view's loading indicator while the observed flag is true and sets it to GONE when
 * it is false, so it takes no layout space.
 */
package help.info;

import android.view.View;

import androidx.lifecycle.Observer;

import rf.poputi.R;

public final class LoadingCallback implements Observer {
    public final View rootView;

    public LoadingCallback(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public final void onChanged(Object obj) {
        Boolean loading = (Boolean) obj;
        rootView.findViewById(R.id.loadingIndicator).setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
