/*
 * Opens a message's attachment URL in WebViewActivity when MessageListAdapter's admin attachment
 * row is tapped. The adapter's context is cast to Activity, so the adapter must be built with an
 * Activity. The message is read by position when the click happens.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import rf.poputi.Views.WebView.WebViewActivity;

public class AttachmentClickListener implements View.OnClickListener {
    public final MessageListAdapter adapter;
    public final int position;

    public AttachmentClickListener(MessageListAdapter messageListAdapter, int position) {
        this.adapter = messageListAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ((Activity) this.adapter.context)
                .startActivity(new Intent(this.adapter.context, WebViewActivity.class)
                .putExtra("url_webview", this.adapter.messages.get(this.position).getAttachment()));
    }
}
