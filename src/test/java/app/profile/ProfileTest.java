/*
 * Checks the profile tab against a fresh server, signed in as AppRun.PHONE. setUp opens the tab
 * and checks the header; each test then taps a row or control and follows the intent it starts. A
 * screen started for a result is run with AppRun.start, and its result is handed back to main
 * through receiveResult, which is how the fragment's result handling is reached. Server effects
 * are read from recorded requests and from the server's stored user record, and the row helper
 * scrolls the list until the wanted row is bound.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.media.MediaItem;
import rf.poputi.AppRun;
import rf.poputi.R;
import rf.poputi.Views.About.AboutActivity;
import rf.poputi.Views.BankCards.BankCardsActivity;
import rf.poputi.Views.Bonuses.BonusesActivity;
import rf.poputi.Views.Main.MainActivity;
import rf.poputi.Views.MediaPickerDialog.MediaPickerActivity;
import rf.poputi.Views.Settings.SettingsActivity;
import rf.poputi.Views.UserSettings.UserSettingsActivity;
import standin.api.RecordedRequest;

/** The Profile tab: personal data, photo, the rows, log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private MainActivity main;
    private ProfileFragment profile;

    @Before
    public void setUp() {
        AppRun.freshServer();
        AppRun.signIn(AppRun.PHONE);
        main = AppRun.launch(MainActivity.class);
        AppRun.await(() -> main.viewModel.getUser() != null);
        AppRun.later(1000);
        // Position 4 of the bottom navigation is the profile tab; the second call to later lets
        // the fragment take the container before it is looked up.
        main.bottomNavigation.getViewAtPosition(4).performClick();
        AppRun.later(1000);
        profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("Иван Петров", profile.userNameText.getText().toString());
        assertEquals("+7 999 000-11-22", profile.userPhoneText.getText().toString());
        // The three bonus fields are joined with spaces, so a single assertion covers all of them.
        assertEquals("1 150 0%", profile.bonusUnlockText.getText() + " " + profile.bonusMoneyText.getText() + " " + profile.bonusDiscountText.getText());
    }

    /** Name and birth date changed in UserSettingsActivity go to the server in its form and come back to the header. */
    @Test
    public void editsPersonalData() {
        row(0);
        // Row 0 opens the personal data screen for a result; the intent is kept because
        // receiveResult needs that same intent to route the result back.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        UserSettingsActivity edit = AppRun.start(UserSettingsActivity.class, open);
        assertEquals("14.05.1990", edit.birthField.getText().toString());
        assertEquals(View.GONE, edit.saveButton.getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.approveEmailText).getVisibility());

        edit.nameField.setText("Пётр");
        assertEquals(View.VISIBLE, edit.saveButton.getVisibility());
        // Setting the name back with a trailing space hides save again, so the change check
        // ignores trailing whitespace.
        edit.nameField.setText("Иван ");
        assertEquals(View.GONE, edit.saveButton.getVisibility());
        edit.nameField.setText("Пётр");
        edit.birthField.setText("");
        // Typing digit by digit lets the field insert the dots itself: 01021991 becomes
        // 01.02.1991.
        for (char c : "01021991".toCharArray()) edit.birthField.append(String.valueOf(c));
        assertEquals("01.02.1991", edit.birthField.getText().toString());

        edit.emailField.setText("ivan@");
        edit.saveButton.performClick();
        // AppRun.idle lets the toast post before it is read, and the activity stays open for the
        // second try.
        AppRun.idle();
        assertEquals(edit.getString(R.string.incorrect_email), ShadowToast.getTextOfLatestToast());
        edit.emailField.setText("ivan.petrov@example.com");
        edit.saveButton.performClick();
        AppRun.await(edit::isFinishing);
        // last also filters by method, so GET fetches of /api/client are never taken for the save.
        RecordedRequest sent = last("POST", "/api/client");
        assertEquals("Пётр", sent.param("name"));
        // The shown dd.MM.yyyy date is sent as yyyy-MM-dd, and fields that were not edited, such
        // as sex_id and growth, are still sent with their seed values.
        assertEquals("1991-02-01", sent.param("birthday"));
        assertEquals("1", sent.param("sex_id"));
        assertEquals("180", sent.param("growth"));
        // The server's stored user is checked too, so the change is stored and not only posted.
        assertEquals("1991-02-01", AppRun.server().user(AppRun.PHONE).get("birthday").getAsString());

        // The edit screen's result intent is handed to main by hand; this is the path by which the
        // header updates.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        AppRun.idle();
        assertEquals("Пётр Петров", profile.userNameText.getText().toString());
        assertEquals("Пётр", main.viewModel.getUser().getName());
    }

    /** A photo from the picker goes to POST /api/client as the photo part; the header shows the new one. */
    @Test
    public void uploadsPhoto() throws Exception {
        profile.userImage.performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaPickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is asked for at most one photo, with none chosen yet.
        assertEquals(0, pick.getIntExtra("cur_photos", -1));
        assertEquals(1, pick.getIntExtra("max_photos", -1));

        File photo = new File(main.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 40 JPEG is written, so the upload has bytes the recorded request can
            // recognise as JPEG.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaItem item = new MediaItem();
        item.name = photo.getName();
        item.url = photo.getAbsolutePath();
        ArrayList<MediaItem> picked = new ArrayList<>();
        picked.add(item);
        // The picker's answer is a list of MediaItem under attaches_return, whose url holds the
        // local file path.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("attaches_return", picked));
        // The wait watches the user's photo field, which changes once the upload's reply is
        // applied.
        AppRun.await(() -> main.viewModel.getUser().getPhoto() != null);
        RecordedRequest sent = last("POST", "/api/client");
        assertTrue(sent.files.get(0).isJpeg());
        // The photo travels as the multipart file part named photo.
        assertEquals("photo", sent.files.get(0).name);
        assertEquals(AppRun.server().user(AppRun.PHONE).get("photo").getAsString(), main.viewModel.getUser().getPhoto());
        // the new photo in the profile tab (120 px, circle-cropped; the placeholder is 64 px)
        AppRun.await(() -> ((BitmapDrawable) main.bottomNavigation.getItem(4).getDrawable(main)).getBitmap().getWidth() == 120);
    }

    /** The rows and the gear open their screens; back from bonuses the profile is fetched again. */
    @Test
    public void rowsOpenTheirScreens() {
        // Request codes per row; a negative code marks a screen opened with a plain start, whose
        // intent sits in the other queue.
        int[] codes = {110, 571, -1};
        Class<?>[] screens = {BankCardsActivity.class, BonusesActivity.class, AboutActivity.class};
        assertTrue(AppRun.texts(profile.recyclerView).contains("4242"));
        for (int i = 0; i < 3; i++) {
            // Rows 1 to 3; row 0 is personal data and row 4 is log out.
            row(i + 1);
            Intent next = codes[i] < 0 ? shadowOf(main).getNextStartedActivity() : shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the bonuses screen is checked for the refetch: even a cancelled return must
            // bring exactly one more GET /api/client.
            if (codes[i] == 571) {
                int before = AppRun.requests("GET", "/api/client").size();
                shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null);
                AppRun.await(() -> AppRun.requests("GET", "/api/client").size() == before + 1);
            }
        }
        profile.getView().findViewById(R.id.settingsBtn).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Exit asks first; confirmed, the server forgets the FCM token and the auth dialog comes back. */
    @Test
    public void logsOut() {
        SharedPreferences prefs = AppRun.app().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // commit, unlike apply, writes the token synchronously, before log out reads it.
        prefs.edit().putString("FCM_TOKEN", "fcm-1").commit();
        row(4);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // No DELETE is sent before confirming, so the dialog alone does not log out.
        assertEquals(0, AppRun.requests("DELETE", "/api/fcm_token").size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.await(() -> main.getSupportFragmentManager().findFragmentByTag("auth") != null);
        assertEquals(1, AppRun.requests("DELETE", "/api/fcm_token").size());
        assertNull(prefs.getString("USER_TOKEN", null));
        assertNull(prefs.getString("FCM_TOKEN", null));
        AppRun.later(1000);
        // After a second of settling, the bottom navigation has left the profile tab for item 1,
        // and a map fragment is present again.
        assertEquals(1, main.bottomNavigation.getCurrentItem());
        assertNotNull(main.mapFragment);
    }

    private void row(int position) {
        // RecyclerView binds holders only for rows on screen, so each try scrolls, lets a second
        // pass and checks again; the click then goes to the bound row's itemView.
        RecyclerView rows = profile.recyclerView;
        AppRun.await(() -> {
            rows.scrollToPosition(position);
            AppRun.later(1000);
            return rows.findViewHolderForAdapterPosition(position) != null;
        });
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static RecordedRequest last(String method, String path) {
        // Returns the newest recorded request for the method and path, or null when none matched.
        List<RecordedRequest> all = AppRun.requests(method, path);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
