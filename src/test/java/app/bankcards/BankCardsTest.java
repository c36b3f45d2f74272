/*
 * Tests the bank-card screens against the ApiServer from AppRun: the card list in
 * BankCardsActivity, the form in AddBankCardActivity, paying a debt from DebtDialogFragment, 3-D
 * Secure binding and Google Pay. Card numbers are random digits made valid with luhn(), so each
 * run binds different cards. fill() types into the form, messageDialog() finds the confirmation
 * every bind needs, and posts() filters the server's request log. AppRun.later() lets the app's
 * tap debounce pass before each deliberate click. tearDown() restores the default answers of
 * PaymentsClient and z.a.a.b.b, so one test's answers cannot leak into the next.
 */
package app.bankcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.JsonArray;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.debt.DebtDialogFragment;
import rf.poputi.AppRun;
import rf.poputi.Data.Models.BankCard;
import rf.poputi.R;
import rf.poputi.Views.BankCards.AddBankCardActivity;
import rf.poputi.Views.BankCards.BankCardsActivity;
import rf.poputi.Views.Main.MainActivity;
import rf.poputi.Views.Support.SupportActivity;
import standin.api.ApiServer;
import standin.api.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class BankCardsTest {
    private static final String DEBTOR = "+79990003344";
    /**
     * A server built with its own seed in the 3-D Secure test; the other tests use
     * AppRun.server().
     */
    private ApiServer own;
    /**
     * A year three years ahead, cut to its last two digits, so the expiry date is always in the
     * future when the tests run.
     */
    private final String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 3).substring(2);

    @Before
    public void setUp() {
        AppRun.freshServer();
    }

    @After
    public void tearDown() {
        // the stand-ins answer as they do by default again (not ready, cancelled, declined), and a live server
        PaymentsClient.setAnswersForTest(false, null);
        z.a.a.b.b.setAnswerForTest(null);
    }

    /** The profile's card row: the list, a card added through the form, another card made active, one deleted. */
    @Test
    public void addsSelectsAndDeletesCards() {
        AppRun.signIn(AppRun.PHONE);
        BankCardsActivity cards = AppRun.start(BankCardsActivity.class, new Intent(AppRun.app(), BankCardsActivity.class));
        RecyclerView rv = cards.findViewById(R.id.rv);
        AppRun.await(() -> rv.getChildCount() == 1);
        assertEquals("4242", text(rv, 0, R.id.cardText));
        // Even before any tap, the result intent carries the active card (id 1), so leaving the
        // screen still reports a choice.
        assertEquals(1, ((BankCard) shadowOf(cards).getResultIntent().getParcelableExtra("card_choosed")).getCard_id());

        // Fifteen body digits plus the check digit give a 16-digit number, and the 5100 prefix
        // makes the form show the Mastercard icon.
        String number = luhn("5100" + digits(11));
        cards.findViewById(R.id.addCardBtn).performClick();
        ShadowActivity.IntentForResult add = shadowOf(cards).getNextStartedActivityForResult();
        assertEquals(502, add.requestCode);
        AddBankCardActivity form = AppRun.start(AddBankCardActivity.class, add.intent);
        fill(form, number, "12", year, "123");
        assertEquals(R.drawable.ic_master, shadowOf(((ImageView) form.findViewById(R.id.cardImage)).getDrawable()).getCreatedFromResId());
        form.findViewById(R.id.addCardBtn).performClick();
        // Binding needs a confirmation in the app's message dialog before the form finishes.
        messageDialog().findViewById(R.id.messageBtn).performClick();
        AppRun.await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form's OK result is handed to the list screen, which reloads the list; the new card
        // appears as row 1, already checked.
        shadowOf(cards).receiveResult(add.intent, Activity.RESULT_OK, null);
        AppRun.await(() -> rv.getChildCount() == 2);
        // Characters 12 to 15 of the 16-digit number are the last four digits the row shows.
        assertEquals(number.substring(12), text(rv, 1, R.id.cardText));
        assertEquals("Mastercard", text(rv, 1, R.id.cardName));
        assertTrue(((RadioButton) rv.getChildAt(1).findViewById(R.id.card_radio)).isChecked());

        // a tap just after the list reloads, before it is laid out again, is not taken; the next one is
        rv.getAdapter().notifyDataSetChanged();
        rv.getChildAt(0).performClick();
        AppRun.later(100);
        rv.getChildAt(0).performClick();
        AppRun.await(() -> ((RadioButton) rv.getChildAt(0).findViewById(R.id.card_radio)).isChecked());
        // The server's first card, 4242, is active again after the accepted tap.
        assertTrue(AppRun.server().cards(AppRun.PHONE).get(0).getAsJsonObject().get("active").getAsBoolean());
        assertEquals(1, ((BankCard) shadowOf(cards).getResultIntent().getParcelableExtra("card_choosed")).getCard_id());

        cards.findViewById(R.id.editBtn).performClick();
        AppRun.idle();
        // Waits out the debounce after switching to edit mode, so the delete tap is taken.
        AppRun.later(1000);
        rv.getChildAt(1).findViewById(R.id.deleteBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.await(() -> rv.getAdapter().getItemCount() == 1);
        JsonArray left = AppRun.server().cards(AppRun.PHONE);
        assertEquals(1, left.size());
        assertEquals("4242", left.get(0).getAsJsonObject().get("last_four").getAsString());
    }

    /** The debt sheet of the second seed user: support, and pay -> the card screen in debt mode charges the debt. */
    @Test
    public void paysTheDebtFromTheDebtSheet() {
        AppRun.signIn(DEBTOR);
        MainActivity main = AppRun.launch(MainActivity.class);
        float debt = AppRun.server().user(DEBTOR).get("debt").getAsFloat();
        new DebtDialogFragment(debt).show(main.getSupportFragmentManager(), "debt");
        AppRun.idle();
        // the sheet comes back with its amount after a rotation
        ActivityController<MainActivity> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        screen.recreate();
        main = screen.get();
        AppRun.later(1000);
        // After recreation the sheet is the newest dialog of the new MainActivity instance; the
        // old main reference is stale.
        View sheet = AppRun.dialogs(main).get(AppRun.dialogs(main).size() - 1).getWindow().getDecorView();
        sheet.findViewById(R.id.supportBtn).performClick();
        assertEquals(SupportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        sheet.findViewById(R.id.payBtn).performClick();
        Intent pay = shadowOf(main).getNextStartedActivity();
        // 120 is the debt of the DEBTOR seed user; it travels as the is_debt float extra, which
        // puts BankCardsActivity into debt mode.
        assertEquals(120f, pay.getFloatExtra("is_debt", 0), 0);

        BankCardsActivity cards = AppRun.start(BankCardsActivity.class, pay);
        assertEquals(cards.getString(R.string.where_charge_debt), ((rf.poputi.Utils.CenteredToolbar) cards.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(((TextView) cards.findViewById(R.id.debtPriceText)).getText().toString().startsWith("120"));
        // no card yet: the server's refusal is shown and the screen stays
        AppRun.later(1000);
        // Without the debounce wait above, this click could be swallowed, and the toast wait would
        // time out.
        cards.findViewById(R.id.chargeDebtBtn).performClick();
        AppRun.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Привяжите банковскую карту, чтобы оплатить задолженность", ShadowToast.getTextOfLatestToast());
        assertFalse(cards.isFinishing());

        cards.findViewById(R.id.addCardBtn).performClick();
        ShadowActivity.IntentForResult add = shadowOf(cards).getNextStartedActivityForResult();
        AddBankCardActivity form = AppRun.start(AddBankCardActivity.class, add.intent);
        // Fifteen body digits starting with 4 plus the check digit give a 16-digit number that
        // shows the Visa icon.
        fill(form, luhn("4" + digits(14)), "01", year, "321");
        form.findViewById(R.id.addCardBtn).performClick();
        messageDialog().findViewById(R.id.messageBtn).performClick();
        AppRun.await(form::isFinishing);
        shadowOf(cards).receiveResult(add.intent, shadowOf(form).getResultCode(), null);
        RecyclerView rv = cards.findViewById(R.id.rv);
        AppRun.await(() -> rv.getChildCount() == 1);

        AppRun.later(1000);
        cards.findViewById(R.id.chargeDebtBtn).performClick();
        AppRun.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.messageTitle) != null
                && cards.getString(R.string.debt_is_checking).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTitle)).getText().toString()));
        // The charge is done on the server before the checking dialog is shown, so the debt is
        // already zero here.
        assertEquals(0, AppRun.server().user(DEBTOR).get("debt").getAsDouble(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.messageBtn).performClick();
        assertTrue(cards.isFinishing());
    }

    /** The form's checks: missing data, month above 12, a number failing Luhn; icons by pattern. */
    @Test
    public void checksTheCardFormAsTheCodeDoes() {
        AppRun.signIn(AppRun.PHONE);
        AddBankCardActivity form = AppRun.start(AddBankCardActivity.class, new Intent(AppRun.app(), AddBankCardActivity.class));
        ImageView icon = form.findViewById(R.id.cardImage);
        ((EditText) form.findViewById(R.id.cardNumEdit)).setText("2200123");
        // Seven digits starting 2200 are not enough for the Mir icon, so no drawable is set yet.
        assertEquals(null, icon.getDrawable());
        ((EditText) form.findViewById(R.id.cardNumEdit)).setText(luhn("2200" + digits(11)));
        assertEquals(R.drawable.ic_mir, shadowOf(icon.getDrawable()).getCreatedFromResId());
        ((EditText) form.findViewById(R.id.cardNumEdit)).setText("4111111");
        // A leading 4 is enough for the Visa icon after seven digits.
        assertEquals(R.drawable.ic_visa, shadowOf(icon.getDrawable()).getCreatedFromResId());

        String[][] cases = {
                {luhn("4" + digits(14)), "1", year, "123", form.getString(R.string.card_fill_data)},
                {luhn("4" + digits(14)), "13", year, "123", form.getString(R.string.card_month_correct)},
                {bad(luhn("4" + digits(14))), "12", year, "123", form.getString(R.string.check_card)},
        };
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3]);
            form.findViewById(R.id.addCardBtn).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // Every case is refused in the form, so no card POST reaches the server.
        assertTrue(posts("/api/cards").isEmpty());
    }

    /** 3-D Secure asked by the server (a seed with require_3ds): the SDK dialog declines, then answers and the card is bound. */
    @Test
    public void bindsThroughThreeDSecureWhenAsked() throws Exception {
        own = AppRun.freshServer(seed -> seed.addProperty("require_3ds", true));
        // Writes the token of this server straight into the app's preferences; commit() writes
        // before the form starts reading it.
        AppRun.app().getSharedPreferences("settings", 0).edit().putString("USER_TOKEN", own.tokenFor(AppRun.PHONE)).commit();

        // The first pass gets a null answer and the second gets "pares-ok"; only the second may
        // confirm and bind.
        for (String paRes : new String[]{null, "pares-ok"}) {
            z.a.a.b.b.setAnswerForTest(paRes);
            AddBankCardActivity form = AppRun.start(AddBankCardActivity.class, new Intent(AppRun.app(), AddBankCardActivity.class));
            fill(form, luhn("4" + digits(14)), "11", year, "456");
            form.findViewById(R.id.addCardBtn).performClick();
            messageDialog().findViewById(R.id.messageBtn).performClick();
            if (paRes == null) {
                // A null answer ends in the bank_card_error toast with the form still open.
                AppRun.await(() -> form.getString(R.string.bank_card_error).equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(form.isFinishing());
            } else {
                AppRun.await(form::isFinishing);
                assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
            }
        }
        List<RecordedRequest> confirm = new java.util.ArrayList<>();
        for (RecordedRequest r : own.requests()) if (r.path.equals("/api/cards/3ds")) confirm.add(r);
        // Only the pass with an answer sends /api/cards/3ds, so exactly one confirm request is
        // logged and it carries that answer.
        assertEquals(1, confirm.size());
        assertEquals("pares-ok", confirm.get(0).param("pares"));
        // The seed user's card plus the one bound in the second pass gives 2.
        assertEquals(2, own.cards(AppRun.PHONE).size());
    }

    /** Google Pay through the wallet stand-in: not ready, cancelled (nothing sent); a token binds the card. */
    @Test
    public void googlePayCancelledSendsNothingAndATokenBinds() {
        AppRun.signIn(AppRun.PHONE);
        BankCardsActivity cards = AppRun.start(BankCardsActivity.class, new Intent(AppRun.app(), BankCardsActivity.class));
        RecyclerView rv = cards.findViewById(R.id.rv);
        AppRun.await(() -> rv.getChildCount() == 1);
        cards.findViewById(R.id.payWithGooglePay).performClick();
        AppRun.idle();
        // With the default PaymentsClient answers, the Google Pay button posts nothing to
        // /api/cards.
        assertTrue(posts("/api/cards").isEmpty());

        PaymentsClient.setAnswersForTest(true, "{\"paymentMethodData\":{\"tokenizationData\":{\"token\":\"{\\\"signature\\\":\\\"g7351\\\"}\"}}}");
        cards.findViewById(R.id.payWithGooglePay).performClick();
        AppRun.await(() -> rv.getChildCount() == 2);
        // The server gets the inner token string from tokenizationData, unescaped, and not the
        // whole payment JSON.
        assertEquals("{\"signature\":\"g7351\"}", posts("/api/cards").get(0).param("token"));
        assertEquals("Google Pay", text(rv, 1, R.id.cardName));
    }

    private static List<RecordedRequest> posts(String path) {
        List<RecordedRequest> out = new java.util.ArrayList<>();
        // Only POSTs count, so the list reloads (GETs to the same path) stay out.
        for (RecordedRequest r : AppRun.server().requests()) if (r.method.equals("POST") && r.path.equals(path)) out.add(r);
        return out;
    }

    /** The confirm dialog the form shows (UtilsKt.showMessageDialog). */
    private static Dialog messageDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back and takes the first one still showing that has the
        // message button, so older dialogs that were closed are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.messageBtn) != null) return shown.get(i);
        }
        throw new AssertionError("no message dialog");
    }

    private void fill(AddBankCardActivity form, String number, String month, String yy, String cvc) {
        ((EditText) form.findViewById(R.id.cardNumEdit)).setText(number);
        ((EditText) form.findViewById(R.id.cardMonthEdit)).setText(month);
        ((EditText) form.findViewById(R.id.cardYearEdit)).setText(yy);
        ((EditText) form.findViewById(R.id.cardCVCEdit)).setText(cvc);
    }

    private static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Lets the debounce window of the app's buttons pass. */

    private static String digits(int n) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        // Each digit comes from a new Random, so the numbers differ between runs.
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /** The body with its Luhn check digit appended. */
    private static String luhn(String body) {
        // Starting from the rightmost body digit, every other digit is doubled, and 9 is taken off
        // results above 9. For body "4": 4 is doubled to 8, and (10 - 8 % 10) % 10 gives 2, so the
        // result is "42".
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            int d = body.charAt(body.length() - 1 - i) - '0';
            if (i % 2 == 0) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        // The outer % 10 turns a check digit of 10 into 0 when the sum is already a multiple of
        // 10.
        return body + (10 - sum % 10) % 10;
    }

    private static String bad(String number) {
        char last = number.charAt(number.length() - 1);
        // Raises the last digit by one, wrapping 9 to 0, so "42" becomes "43". A one-digit change
        // always breaks the Luhn check.
        return number.substring(0, number.length() - 1) + (char) ('0' + (last - '0' + 1) % 10);
    }
}
