/*
 * Second action of the updated-documents dialog: it opens the web view screen on the documents
 * address. The string passed to accept is not read.
 */
package app.transport.sheet;

import android.content.Intent;

import androidx.core.util.Consumer;

import java.util.Objects;

import rf.poputi.R;
import rf.poputi.Views.WebView.WebViewActivity;

public final class DocsWebViewOpener implements Consumer {
    public final TransportSheetFragment fragment;

    public DocsWebViewOpener(TransportSheetFragment transportSheetFragment) {
        this.fragment = transportSheetFragment;
    }

    @Override
    public final void accept(Object obj) {
        TransportSheetFragment transportSheetFragment = this.fragment;
        String str = (String) obj;
        Objects.requireNonNull(transportSheetFragment);
        // The address comes from the docs_url string resource and is passed under the extra key
        // url_webview.
        transportSheetFragment.startActivity(new Intent(transportSheetFragment.requireContext(), WebViewActivity.class).putExtra("url_webview", transportSheetFragment.getResources().getString(R.string.docs_url)));
    }
}
