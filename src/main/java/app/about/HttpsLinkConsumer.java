/*
 * Turns an about item's value into an https link and passes it to whichever app handles
 * ACTION_VIEW. The value must be a String holding a host and path, without a scheme.
 */
package app.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.util.Consumer;

import rf.poputi.Views.About.AboutActivity;

public final class HttpsLinkConsumer implements Consumer {
    public final AboutActivity activity;

    public HttpsLinkConsumer(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public final void accept(Object obj) {
        Activity aboutActivity = this.activity;
        String value = (String) obj;
        aboutActivity.startActivity(new Intent("android.intent.action.VIEW").setData(Uri.parse("https://" + value)));
    }
}
