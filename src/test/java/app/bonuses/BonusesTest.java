/*
 * Drives the bonuses screen and the code-redeem screen end to end against a freshly reset local
 * server. Each redeem goes the same way. The bonuses screen's launch intent is captured,
 * RedeemBonusActivity is started from it and given a code, and the redeem screen's result intent
 * is handed back through receiveResult so the list reloads. That hand-back is needed because
 * Robolectric does not carry results between activities by itself. The last test covers only the
 * input gate and the refusal path, with no list.
 */
package app.bonuses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import rf.poputi.AppRun;
import rf.poputi.Data.Models.Promocode;
import rf.poputi.R;
import rf.poputi.Views.Bonuses.BonusesActivity;
import rf.poputi.Views.Bonuses.RedeemBonus.RedeemBonusActivity;
import rf.poputi.Views.Gift.GiftActivity;

@RunWith(RobolectricTestRunner.class)
public class BonusesTest {

    /**
     * Every test starts from a reset server and the default phone, so codes and balances from one
     * test do not carry into the next.
     */
    @Before
    public void setUp() {
        AppRun.freshServer();
        AppRun.signIn(AppRun.PHONE);
    }

    /** The profile's bonuses row: used codes listed; a known code redeemed comes back and the list reloads. */
    @Test
    public void redeemsAKnownCodeAndReloadsTheList() {
        BonusesActivity bonuses = AppRun.start(BonusesActivity.class, new Intent(AppRun.app(), BonusesActivity.class));
        RecyclerView rv = bonuses.findViewById(R.id.rv);
        // The seeded default account already holds one code, so the list settles at one row before
        // anything is redeemed.
        AppRun.await(() -> rv.getChildCount() == 1);
        assertTrue(AppRun.texts(rv).contains("Бесплатный старт"));

        bonuses.findViewById(R.id.addBonusBtn).performClick();
        // The add button opens the redeem screen for a result. The captured intent is both the one
        // to start and the one passed back to receiveResult later.
        ShadowActivity.IntentForResult add = shadowOf(bonuses).getNextStartedActivityForResult();
        assertEquals(137, add.requestCode);
        RedeemBonusActivity redeem = AppRun.start(RedeemBonusActivity.class, add.intent);
        ((EditText) redeem.findViewById(R.id.codeInputField)).setText("WELCOME100");
        redeem.findViewById(R.id.redeemBtn).performClick();
        // Waiting for isFinishing covers the server round trip before the result code and extra
        // are read.
        AppRun.await(redeem::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(redeem).getResultCode());
        // The accepted code comes back as a Parcelable under "new_promocode". Its name is the
        // server's name for the code, not the typed text.
        Promocode code = shadowOf(redeem).getResultIntent().getParcelableExtra("new_promocode");
        assertEquals("Приветственный бонус", code.getName());

        // Delivering the result by hand is what makes the bonuses screen reload. The list then
        // grows to two rows, with the new code at position 0.
        shadowOf(bonuses).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(redeem).getResultIntent());
        AppRun.await(() -> rv.getChildCount() == 2);
        assertTrue(AppRun.texts(rv.getChildAt(0)).contains("Приветственный бонус"));
        // The balance is read straight from the server's user record, so this checks the credit
        // itself and not just the screen.
        assertEquals(250, AppRun.server().user(AppRun.PHONE).get("balance").getAsInt());

        // Unlike the add button, the free rides button starts GiftActivity as a plain activity,
        // not for a result.
        bonuses.findViewById(R.id.freeRidesBtn).performClick();
        assertEquals(GiftActivity.class.getName(), shadowOf(bonuses).getNextStartedActivity().getComponent().getClassName());
    }

    /** A user with no codes redeems two in turn: the reloaded list binds its rows anew, and each label reads once. */
    @Test
    public void twoRedeemedCodesShowEachLabelOnce() {
        // Signing in a second phone after setUp switches to an account with no codes, so the row
        // count always equals the number of codes redeemed so far.
        AppRun.signIn("+79990003344");
        BonusesActivity bonuses = AppRun.start(BonusesActivity.class, new Intent(AppRun.app(), BonusesActivity.class));
        RecyclerView rv = bonuses.findViewById(R.id.rv);
        String[] codes = {"SPRING50", "FREERIDE"};
        for (int i = 0; i < codes.length; i++) {
            bonuses.findViewById(R.id.addBonusBtn).performClick();
            ShadowActivity.IntentForResult add = shadowOf(bonuses).getNextStartedActivityForResult();
            RedeemBonusActivity redeem = AppRun.start(RedeemBonusActivity.class, add.intent);
            ((EditText) redeem.findViewById(R.id.codeInputField)).setText(codes[i]);
            redeem.findViewById(R.id.redeemBtn).performClick();
            AppRun.await(redeem::isFinishing);
            shadowOf(bonuses).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(redeem).getResultIntent());
            // The lambda needs an effectively final copy of the count: one row after the first
            // code, two after the second.
            int rows = i + 1;
            AppRun.await(() -> rv.getChildCount() == rows);
        }
        // Both codes share a label, and row 1 also carries a header line. Comparing the whole text
        // catches a label written twice when a reloaded row is bound again.
        assertEquals("Бесплатная разблокировка", ((TextView) rv.getChildAt(0).findViewById(R.id.mainText)).getText().toString());
        assertEquals("Бонусы\nБесплатная разблокировка", ((TextView) rv.getChildAt(1).findViewById(R.id.mainText)).getText().toString());
    }

    /** Fewer than three characters keep the button off; an unknown code shows the server's message. */
    @Test
    public void refusedCodesShowTheServersMessage() {
        RedeemBonusActivity redeem = AppRun.start(RedeemBonusActivity.class, new Intent(AppRun.app(), RedeemBonusActivity.class));
        EditText input = redeem.findViewById(R.id.codeInputField);
        Button button = redeem.findViewById(R.id.redeemBtn);
        // "AB" keeps the button off and "ABC" turns it on, which pins the minimum length at
        // exactly three characters.
        input.setText("AB");
        assertFalse(button.isEnabled());
        input.setText("ABC");
        assertTrue(button.isEnabled());

        // Each case pairs a code with the exact toast its refusal should produce, so more refusals
        // can be added without touching the loop.
        String[][] cases = {{"NOPE42", "Промокод «NOPE42» не найден"}};
        for (String[] c : cases) {
            input.setText(c[0]);
            button.performClick();
            // The toast appears only after the server answers, so the latest toast is polled
            // rather than read once.
            AppRun.await(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            // A refused code leaves the redeem screen open for another try.
            assertFalse(redeem.isFinishing());
        }
    }
}
