/*
 * Pulls a one-time code out of an SMS Retriever broadcast: each guard returns quietly, and only
 * the first standalone four-digit run in the text reaches the listener, which the owner sets and
 * may leave null.
 */
package rf.poputi.Data.Remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast for the sign-in message and hands the 4-digit code in its
 * text to the listener. A timeout, a failed status or a text without a code is ignored, so the code
 * can still be typed by hand.
 */
public class SMSReceiver extends BroadcastReceiver {

    /**
     * Four digits with no digit directly before or after them: in "Code 4821, valid 5 min" it
     * matches 4821, while "123456" yields nothing.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

    public Listener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (message == null) {
            return;
        }
        Matcher matcher = CODE.matcher(message);
        // find() stops at the first match, so a later code in the same text is never sent.
        if (matcher.find() && listener != null) {
            listener.onCodeReceived(matcher.group());
        }
    }

    public interface Listener {
        void onCodeReceived(String code);
    }
}
