/*
 * Drives AuthActivity's chat-style flow from end to end. openAuth() opens it from MainActivity's
 * onboarding dialog. Phone entry, code entry, registration and referral steps run against the
 * ApiServer, and backToMain() hands the result back. UI state is read through small predicates
 * (codeAwaited, offers, said), and requests through last(). until() advances the main looper's
 * clock, because the bot posts its messages with delays. The fields main and started are set by
 * openAuth() and read by backToMain(), so a test must call openAuth() first.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import rf.poputi.AppRun;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity;
import rf.poputi.Views.Main.MainActivity;
import rf.poputi.Views.WebView.WebViewActivity;
import standin.api.ApiServer;
import standin.api.RecordedRequest;

/** Sign-in and registration in the chat-style AuthActivity, started from MainActivity logged out. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    private static final String NEW_PHONE = "+79995554433";
    private ApiServer server;
    private MainActivity main;
    /**
     * Holds the request code and intent of the AuthActivity launch, so backToMain() can deliver
     * the result against that same intent.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() {
        server = AppRun.freshServer();
    }

    @Test
    public void registeredUserSignsInWithTheSmsCode() throws Exception {
        AuthActivity auth = openAuth();
        enterPhone(auth, "9990001122");
        auth.actionButton.performClick();                       // "Да": the number is right
        // The code step begins only once the phone request has been answered, which is why the
        // test waits for the code hint instead of asserting right away.
        until(() -> codeAwaited(auth));
        assertTrue(said(auth, auth.getString(R.string.forth_auth_message)));
        RecordedRequest phone = last("/api/auth/phone");
        assertEquals(AppRun.PHONE, phone.param("phone"));
        // The hash parameter is the MD5 hex of the full phone number followed by a fixed suffix,
        // computed here with the same md5() helper the assertions use.
        assertEquals(md5(AppRun.PHONE + "SALT_PLACEHOLDER"), phone.param("hash"));

        // The server makes the code for each phone, so the test reads it back instead of using a
        // fixed value.
        auth.inputField.setText(server.codeFor(AppRun.PHONE));
        assertTrue(auth.sendButton.isEnabled());
        auth.sendButton.performClick();
        until(auth::isFinishing);
        assertTrue(said(auth, auth.getString(R.string.auth_success)));
        // 105 is the result code this flow expects after a successful sign-in; backToMain() passes
        // it on to MainActivity.
        assertEquals(105, shadowOf(auth).getResultCode());
        assertEquals(server.tokenFor(AppRun.PHONE), token());

        backToMain(auth);
    }

    @Test
    public void newUserRegistersWithEmailAndReferralCode() throws Exception {
        AuthActivity auth = openAuth();
        register(auth);
        // the agreements came from the server as links; a tap on one opens it in WebViewActivity
        AuthMessage offer = null;
        // The offer == null test keeps the first message that has an attachment, because later
        // matches are ignored once offer is set.
        for (AuthMessage m : auth.authViewModel.messages) if (m.getAttachment() != null && offer == null) offer = m;
        // the offer's row carries the accession agreement, not the privacy policy
        assertEquals(auth.getString(R.string.offer), offer.getText());
        assertEquals(auth.getString(R.string.document_preivew_template, "https://rideshare.example/docs/accession.pdf"), offer.getAttachment());
        // The row must be scrolled into view and laid out by AppRun.idle() before
        // findViewHolderForAdapterPosition can return a holder; for an unbound position it returns
        // null.
        auth.messageList.scrollToPosition(auth.authViewModel.messages.indexOf(offer));
        AppRun.idle();
        RecyclerView.ViewHolder row = auth.messageList.findViewHolderForAdapterPosition(auth.authViewModel.messages.indexOf(offer));
        row.itemView.performClick();
        Intent web = shadowOf(auth).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The attachment string itself travels as the url_webview extra that WebViewActivity
        // loads.
        assertEquals(offer.getAttachment(), web.getStringExtra("url_webview"));

        auth.inputField.setText("IVAN2024");                    // the seed user's referral code
        auth.sendButton.performClick();
        until(auth::isFinishing);
        assertTrue(said(auth, auth.getString(R.string.referalcode_auth_success)));
        assertEquals("IVAN2024", last("/api/referral_code").param("code"));
        assertEquals(105, shadowOf(auth).getResultCode());
        // The e-mail given during register() was stored on the server for the new phone.
        assertEquals("new.user@example.com", server.user(NEW_PHONE).get("email").getAsString());

        backToMain(auth);
    }

    @Test
    public void backOnTheOnboardingFinishesMainActivity() {
        main = AppRun.launch(MainActivity.class);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("auth");
        // A back key press on the onboarding dialog closes the whole MainActivity rather than only
        // the dialog, so a logged-out user cannot reach the map.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** An invalid number, a "no" to the confirm question. */
    @Test
    public void phoneRules() throws Exception {
        AuthActivity auth = openAuth();
        until(() -> auth.inputContainer.getVisibility() == View.VISIBLE);
        assertEquals("+7", auth.countryPicker.getSelectedCountryCodeWithPlus());
        auth.inputField.setText("99900");
        // Five digits is too short for a +7 number, so the send button stays disabled.
        assertFalse(auth.sendButton.isEnabled());
        auth.sendButton.performClick();                         // a send that gets through anyway is refused
        until(() -> said(auth, auth.getString(R.string.incorrect_phone)));
        assertEquals(View.VISIBLE, auth.inputContainer.getVisibility());
        // The refused number is cleared from the field, and the field stays visible for a new try.
        assertEquals("", auth.inputField.getText().toString());

        enterPhone(auth, "9990001122");
        auth.deniedButton.performClick();                       // "Нет": the phone input comes back
        until(() -> auth.inputContainer.getVisibility() == View.VISIBLE);
        // Saying "no" to the confirm question must not send the number, so no /api/auth/phone
        // request exists yet.
        assertNull(last("/api/auth/phone"));
        enterPhone(auth, "9990001122");
        assertTrue(offers(auth, R.string.yes));
    }

    /** While the code is awaited: the SMS Retriever fills it in, a wrong code, the 60 s resend countdown. */
    @Test
    public void codeRules() throws Exception {
        AuthActivity auth = openAuth();
        enterPhone(auth, "9990001122");
        auth.actionButton.performClick();
        until(() -> codeAwaited(auth));

        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Код для входа: 4821\nFA+9qCX9VSu");
        auth.sendBroadcast(sms);
        AppRun.idle();
        // The receiver pulls the digits out of the retrieved message text and fills the field,
        // which also enables sending.
        assertEquals("4821", auth.inputField.getText().toString());
        assertTrue(auth.sendButton.isEnabled());

        // Picks a code that surely differs from the server's: if the server's code is 4821 the
        // test sends 4822, otherwise it sends 4821.
        String wrong = "4821".equals(server.codeFor(AppRun.PHONE)) ? "4822" : "4821";
        auth.inputField.setText(wrong);
        auth.sendButton.performClick();
        // said() compares whole strings, so the expected text must include the trailing space
        // exactly.
        until(() -> said(auth, "Неверный код "));
        assertNull(token());
        assertFalse(auth.isFinishing());
        assertEquals(auth.getString(R.string.code_hint), auth.inputField.getHint().toString());

        // the resend button waits out its countdown, then asks for a new SMS
        assertFalse(auth.actionButton.isEnabled());
        assertEquals(View.VISIBLE, auth.timeText.getVisibility());
        // Advancing the clock by 60 s runs out the resend countdown, after which the action button
        // offers another SMS and the timer text is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(offers(auth, R.string.auth_send_code_more));
        assertEquals(View.INVISIBLE, auth.timeText.getVisibility());
        auth.actionButton.performClick();
        until(() -> last("/api/auth/sms") != null);
        assertEquals(AppRun.PHONE, last("/api/auth/sms").param("phone"));
        // The resend request is signed the same way as the first phone request: MD5 of the phone
        // with the same suffix.
        assertEquals(md5(AppRun.PHONE + "SALT_PLACEHOLDER"), last("/api/auth/sms").param("hash"));
        // A new countdown starts at once, so the button is disabled again and the timer is shown.
        assertFalse(auth.actionButton.isEnabled());
        assertEquals(View.VISIBLE, auth.timeText.getVisibility());
    }

    /** A server refusal of the e-mail, an unknown referral code, then "no code". */
    @Test
    public void registrationRules() throws Exception {
        AuthActivity auth = openAuth();
        // substring(2) strips the "+7" prefix, because the country picker already supplies it:
        // "+79995554433" becomes "9995554433".
        enterPhone(auth, NEW_PHONE.substring(2));
        auth.actionButton.performClick();
        until(() -> offers(auth, R.string.auth_ready_message));
        auth.actionButton.performClick();
        until(() -> offers(auth, R.string.auth_confirm_message));
        auth.actionButton.performClick();
        until(() -> auth.inputContainer.getVisibility() == View.VISIBLE);
        auth.inputField.setText("ivan@example");
        // The field's own check refuses this address before any request, so send stays disabled.
        assertFalse(auth.sendButton.isEnabled());
        auth.inputField.setText("maria@example.com");            // another user's e-mail
        auth.sendButton.performClick();
        until(() -> said(auth, "Этот e-mail уже используется "));
        // The refused e-mail never reaches the SMS step, so the server holds no code for this
        // phone.
        assertNull(server.codeFor(NEW_PHONE));

        auth.inputField.setText("new.user@example.com");
        auth.sendButton.performClick();
        until(() -> codeAwaited(auth));
        auth.inputField.setText(server.codeFor(NEW_PHONE));
        auth.sendButton.performClick();
        until(() -> offers(auth, R.string.referral_havent_code));
        auth.inputField.setText("NOSUCH");
        auth.sendButton.performClick();
        until(() -> said(auth, "Код приглашения «NOSUCH» не найден"));
        // An unknown referral code leaves the screen open, so the user can try another code or
        // skip.
        assertFalse(auth.isFinishing());

        auth.actionButton.performClick();                       // "У меня нет кода"
        until(auth::isFinishing);
        assertTrue(said(auth, auth.getString(R.string.no_referalcode_auth_success)));
        assertEquals(105, shadowOf(auth).getResultCode());
        assertEquals(server.tokenFor(NEW_PHONE), token());
    }

    // ---------------------------------------------------------------- steps

    /** MainActivity logged out shows the onboarding dialog; its button starts AuthActivity for result 7. */
    private AuthActivity openAuth() {
        main = AppRun.launch(MainActivity.class);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("auth");
        assertTrue(dialog.getDialog().isShowing());
        ViewPager pager = dialog.getDialog().findViewById(R.id.authPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertFalse(main.scanBtn.getVisibility() == View.VISIBLE);
        // Advances the clock by one second so the first tap is not swallowed by the app's tap
        // debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // a device's uptime is past the tap debounce
        dialog.getDialog().findViewById(R.id.authBtn).performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        // AuthActivity is started from the intent MainActivity actually fired, so the activity's
        // extras and the later result match that launch.
        assertEquals(7, started.requestCode);
        return AppRun.start(AuthActivity.class, started.intent);
    }

    /** Waits for the phone input, which starts on Russia (+7), types the number and sends it; the confirm question follows. */
    private void enterPhone(AuthActivity auth, String number) {
        until(() -> auth.inputContainer.getVisibility() == View.VISIBLE && auth.countryPicker.getVisibility() == View.VISIBLE);
        assertEquals("+7", auth.countryPicker.getSelectedCountryCodeWithPlus());
        auth.inputField.setText(number);
        assertTrue(auth.sendButton.isEnabled());
        auth.sendButton.performClick();
        // The denied button must be visible too, since the confirm question offers both answers.
        until(() -> offers(auth, R.string.yes) && auth.deniedButton.getVisibility() == View.VISIBLE);
    }

    /** A new number: the agreements, the e-mail, the SMS code, up to the referral step. */
    private void register(AuthActivity auth) {
        enterPhone(auth, NEW_PHONE.substring(2));
        auth.actionButton.performClick();
        until(() -> offers(auth, R.string.auth_ready_message));
        assertTrue(said(auth, auth.getString(R.string.third_auth_no_registration_message)));
        auth.actionButton.performClick();
        until(() -> offers(auth, R.string.auth_confirm_message));
        // The agreements are fetched by the time the confirm offer appears; the new-user test
        // reads their links back from the chat messages.
        assertNotNull(last("/api/agreements"));
        auth.actionButton.performClick();
        until(() -> auth.inputContainer.getVisibility() == View.VISIBLE);
        assertEquals(auth.getString(R.string.email_hint), auth.inputField.getHint().toString());
        // The e-mail step switches the field's input type to an e-mail text field, as well as
        // changing the hint.
        assertEquals("a text field for an e-mail", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, auth.inputField.getInputType());
        auth.inputField.setText("new.user@example.com");
        assertTrue(auth.sendButton.isEnabled());
        auth.sendButton.performClick();
        until(() -> codeAwaited(auth));
        RecordedRequest email = last("/api/auth/email");
        assertEquals(NEW_PHONE, email.param("phone"));
        // The e-mail step signs the new phone with MD5 of the phone followed by its own fixed
        // suffix.
        assertEquals(md5(NEW_PHONE + "SIGNATURE_SALT"), email.param("hash"));
        auth.inputField.setText(server.codeFor(NEW_PHONE));
        auth.sendButton.performClick();
        until(() -> offers(auth, R.string.referral_havent_code));
        assertEquals("new.user@example.com", last("/api/auth/register").param("email"));
        // The token is stored as soon as registration succeeds, before the referral step, so a
        // later "no code" answer still leaves the user signed in.
        assertEquals(server.tokenFor(NEW_PHONE), token());
        assertTrue(said(auth, auth.getString(R.string.register_success)));
    }

    /** Hands AuthActivity's result to MainActivity: the dialog closes, the map gets the bottom bar back. */
    private void backToMain(AuthActivity auth) {
        // Passes AuthActivity's result code and intent into MainActivity's onActivityResult, using
        // the intent recorded by openAuth().
        shadowOf(main).receiveResult(started.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        // MainActivity reloads the profile, client info and areas after sign-in; waiting for all
        // three, and for the dialog to go, keeps the view checks below from racing those loads.
        until(() -> last("/api/client") != null && last("/api/client/info") != null && last("/api/areas") != null
                && main.getSupportFragmentManager().findFragmentByTag("auth") == null);
        assertEquals(View.VISIBLE, main.scanBtn.getVisibility());
        assertFalse(main.bottomNavigation.isHidden());
        // After sign-in the bottom navigation is visible again and sits on item 1.
        assertEquals(1, main.bottomNavigation.getCurrentItem());
        assertNotNull(main.mapFragment);
        // The profile request carries the token saved by the flow, so a token that is not saved
        // would show up here as a mismatch.
        assertEquals("Bearer " + token(), last("/api/client").header("Authorization"));
    }

    // ---------------------------------------------------------------- looking

    /** Runs the main looper's clock on (the bot's messages come with delays) until the condition holds. */
    private void until(BooleanSupplier condition) {
        // The limit is wall-clock time, 20 s, not looper time, so a flow that never reaches the
        // condition fails with the request log attached.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting; requests: " + server.requests());
            // Each pass advances the looper clock by 100 ms, to release delayed bot messages, then
            // sleeps 10 ms so network callbacks on other threads can post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean codeAwaited(AuthActivity auth) {
        // The hint is checked for null before toString(), because steps without a hint would
        // otherwise throw instead of reading as false.
        return auth.inputContainer.getVisibility() == View.VISIBLE && auth.inputField.getHint() != null
                && auth.getString(R.string.code_hint).equals(auth.inputField.getHint().toString());
    }

    private static boolean offers(AuthActivity auth, int text) {
        // A step counts as offered only when its button is visible, enabled and shows the expected
        // text; a disabled button, such as during the resend countdown, does not count.
        return auth.actionField.getVisibility() == View.VISIBLE && auth.actionButton.getVisibility() == View.VISIBLE
                && auth.actionButton.isEnabled() && auth.getString(text).equals(auth.actionButton.getText().toString());
    }

    private static boolean said(AuthActivity auth, String text) {
        // Only messages for which isAdmin() holds are searched, so the user's own echoed input
        // never matches; the text must match in full.
        for (AuthMessage m : auth.authViewModel.messages) if (m.isAdmin() && text.equals(m.getText())) return true;
        return false;
    }

    private RecordedRequest last(String path) {
        RecordedRequest found = null;
        // Later matches overwrite earlier ones, so the newest request to the path wins; the result
        // is null if the path was never requested.
        for (RecordedRequest r : server.requests()) if (r.path.equals(path)) found = r;
        return found;
    }

    private static String token() {
        // Reads the same "settings" preferences and USER_TOKEN key the app writes after sign-in;
        // it returns null while signed out.
        return AppRun.app().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("USER_TOKEN", null);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %032x pads the result back to 32 hex digits,
            // the full width of an MD5 digest.
            return String.format("%032x", new BigInteger(1, d));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
