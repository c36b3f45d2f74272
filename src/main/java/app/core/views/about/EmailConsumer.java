/*
 * Consumer that opens a mail composer for the address it receives, started from the about
 * activity.
 */
package app.core.views.about;

import android.content.Intent;
import android.net.Uri;

import androidx.core.util.Consumer;

import rf.poputi.Views.About.AboutActivity;

/**
 * The e-mail row of the about screen. Its value is R.string.email_value; a mailto: address with
 * ACTION_SENDTO offers only e-mail apps, with that address as the recipient.
 */
public final class EmailConsumer implements Consumer<String> {
    public final AboutActivity activity;

    public EmailConsumer(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public final void accept(String value) {
        // The value is appended without escaping, so it must already be a plain address. If no app
        // handles ACTION_SENDTO, startActivity throws ActivityNotFoundException.
        this.activity.startActivity(new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:" + value)));
    }
}
