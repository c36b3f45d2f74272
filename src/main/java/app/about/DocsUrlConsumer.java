/*
 * Opens the documentation page in the in-app WebViewActivity when an about item's action runs. The
 * consumed value is ignored, and the URL comes from the docs_url string resource.
 */
package app.about;

import android.content.Intent;

import androidx.core.util.Consumer;

import rf.poputi.R;
import rf.poputi.Views.About.AboutActivity;
import rf.poputi.Views.WebView.WebViewActivity;

public final class DocsUrlConsumer implements Consumer {
    public final AboutActivity activity;

    public DocsUrlConsumer(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public final void accept(Object obj) {
        AboutActivity aboutActivity = this.activity;
        // url_webview is also the extra key that AttachmentClickListener uses to pass a URL to
        // WebViewActivity.
        aboutActivity.startActivity(new Intent(aboutActivity, WebViewActivity.class)
                .putExtra("url_webview", aboutActivity.getResources().getString(R.string.docs_url)));
    }
}
