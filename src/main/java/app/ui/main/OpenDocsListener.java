/*
 * Consumer that opens WebViewActivity on the documents URL. The URL is read from R.string.docs_url
 * and passed under the extra "url_webview". The consumed value is cast to String, so any other
 * type throws ClassCastException.
 */
package app.ui.main;

import android.content.Intent;

import androidx.core.util.Consumer;

import java.util.Objects;

import rf.poputi.R;
import rf.poputi.Views.Main.MainActivity;
import rf.poputi.Views.WebView.WebViewActivity;

public final class OpenDocsListener implements Consumer {
    public final MainActivity activity;

    public OpenDocsListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void accept(Object value) {
        MainActivity activity = this.activity;
        String text = (String) value;
        Objects.requireNonNull(activity);
        // The target is fixed by the resource string. The consumed text plays no part in which
        // page opens.
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url_webview", activity.getResources().getString(R.string.docs_url)));
    }
}
