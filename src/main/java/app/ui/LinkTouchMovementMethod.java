/*
 * Handles link taps in a TextView with a GestureDetector instead of LinkMovementMethod's own click
 * handling. onTouchEvent stores the widget and text, feeds every event to the detector, and lets
 * only down and move events reach the superclass. A confirmed single tap maps the touch to a text
 * offset, takes the URL of the URLSpan there and classifies it with the platform Patterns. Only
 * web URLs are opened, in WebViewActivity; phone and email links are only logged.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Objects;

import rf.poputi.Views.WebView.WebViewActivity;

public class LinkTouchMovementMethod extends LinkMovementMethod {

    /**
     * Overwritten on every touch and read by GestureListener, which has no other way to reach the
     * widget or its text.
     */
    public TextView textView;
    public Spannable spannable;
    public final GestureDetector gestureDetector;
    public final String tag = LinkTouchMovementMethod.class.getSimpleName();
    public final LinkClickListener listener;

    public interface LinkClickListener {}

    public enum LinkType {

        PHONE, WEB_URL, EMAIL_ADDRESS, NONE;
    }

    public LinkTouchMovementMethod(LinkClickListener listener, Context context) {
        this.listener = listener;
        // This GestureDetector constructor must run on a thread with a Looper, because the
        // detector posts its tap timers there.
        gestureDetector = new GestureDetector(context, new GestureListener());
    }


    @Override
    public boolean onTouchEvent(@NonNull TextView widget,
                                @NonNull Spannable buffer,
                                @NonNull MotionEvent event) {

        textView = widget;
        spannable = buffer;

        gestureDetector.onTouchEvent(event);

        // Because LinkMovementMethod never sees ACTION_UP, it never calls ClickableSpan.onClick,
        // and links open only through onSingleTapConfirmed.
        if (event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(widget, buffer, event);
        }
        return false;
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Called only after the double-tap timeout passes without a second tap, so a link
            // opens after a short delay.
            TextView widget = textView;
            Spannable buffer = spannable;
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the view's touch point into layout coordinates. For example, x 120 with 20
            // px of left padding and no scroll gives 100.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Only the first span at that offset counts, and only a URLSpan supplies link text.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

            String linkText = "";

            if (links.length != 0 && links[0] instanceof URLSpan) {
                linkText = ((URLSpan) links[0]).getURL();
            }

            LinkType link_type = LinkType.NONE;
            // Phone is tested before web URL, so text that matches both is treated as a phone
            // number and is not opened.
            if (Patterns.PHONE.matcher(linkText).matches()) {

                link_type = LinkType.PHONE;

            } else if (Patterns.WEB_URL.matcher(linkText).matches()) {

                link_type = LinkType.WEB_URL;

            } else if (Patterns.EMAIL_ADDRESS.matcher(linkText).matches()) {

                link_type = LinkType.EMAIL_ADDRESS;
            }

            if (listener != null) {

                Log.d(tag, new StringBuilder("----> Tap Occurs on TextView with ID: ").append(textView.getId())
                        .append("\nLink Text: ").append(linkText)
                        .append("\nLink Type: ").append(link_type)
                        .append("\n<----").toString());

                // The listener must also be a ContextHolder, or this cast throws
                // ClassCastException. Its context starts the activity.
                ContextHolder holder = (ContextHolder) listener;

                switch (link_type) {

                    case PHONE:

                        break;

                    case WEB_URL:
                        holder.context.startActivity(new Intent(holder.context, WebViewActivity.class)
                                .putExtra("url_webview", linkText));
                        break;

                    case EMAIL_ADDRESS:

                        break;

                    case NONE:
                        break;

                    default:
                        break;

                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            // A long press only logs the whole text and opens nothing.
            String text = spannable.toString();

            if (listener != null) {

                Log.d(tag, new StringBuilder("----> Long Click Occurs on TextView with ID: ").append(textView.getId())
                        .append("\nText: ").append(text)
                        .append("\n<----").toString());
                Objects.requireNonNull((ContextHolder) listener);
            }

        }
    }
}
