package app.map.ui;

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
        // true maps to VISIBLE (0) and false to GONE (8), so a hidden bar takes no layout space.
        this.progressBar.setVisibility(((Boolean) value).booleanValue() ? 0 : 8);
    }
}
