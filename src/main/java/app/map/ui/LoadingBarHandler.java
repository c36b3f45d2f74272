package app.map.ui;

import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;

/**
 * Показывает или скрывает индикатор загрузки
 */

public final class LoadingBarHandler implements Observer {
    public final ProgressBar progressBar;

    public LoadingBarHandler(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public final void onChanged(Object value) {
        // true maps to VISIBLE and false to GONE, so a hidden bar takes no layout space.
        this.progressBar.setVisibility(((Boolean) value).booleanValue() ? View.VISIBLE : View.GONE);
    }
}
