/*
 * Drives the app from launch to its Information tab and checks each flow against the requests the
 * local API server recorded. The first test opens a story from the strip and steps through it with
 * synthesized taps while the choreographer is paused. It then opens the support chat, sends a text
 * and a gallery photo through the media picker, and delivers the server's admin answer as a push.
 * The second test makes the strip's media request fail, then clicks every link button. setUp gives
 * each test a new server and a signed-in user, so the recorded request list holds only that test's
 * traffic.
 */
package help.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import app.chat.ui.fragment.ChatFragment;
import rf.poputi.AppRun;
import rf.poputi.R;
import rf.poputi.Views.Info.Stories.StoryDetailsActivity;
import rf.poputi.Views.Main.MainActivity;
import rf.poputi.Views.MediaPickerDialog.MediaPickerActivity;
import rf.poputi.Views.Support.SupportActivity;
import rf.poputi.Views.WebView.WebViewActivity;
import standin.api.RecordedRequest;

/** The Information tab: the stories strip and its viewer, the support chat and the link buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoFragmentTest {

    /**
     * The server must be started before signIn, because signIn asks it for the user's token.
     */
    @Before
    public void setUp() {
        AppRun.freshServer();
        AppRun.signIn(AppRun.PHONE);
    }

    @Test
    public void storyFromTheStripThenSupportChatWithAGalleryPhoto() throws Exception {
        MainActivity main = AppRun.launch(MainActivity.class);
        View info = openInfoTab(main);
        RecyclerView strip = info.findViewById(R.id.storiesRv);
        // Each poll moves the clock on by 50 ms so delayed loading and layout can run, and stops
        // once the strip has laid out three children.
        AppRun.await(() -> { AppRun.later(50); return strip.getChildCount() == 3; });
        assertEquals(View.GONE, info.findViewById(R.id.loadingIndicator).getVisibility());

        // a story from the strip, stepped through by taps, closes after the last one ran out
        strip.getChildAt(1).performClick();
        // getNextStartedActivity removes the click's intent from the shadow's queue; the story
        // screen is then started from it by hand.
        Intent storyStart = shadowOf(main).getNextStartedActivity();
        // "current" carries the tapped position, the middle one of the three items.
        assertEquals(1, storyStart.getIntExtra("current", -1));
        assertEquals(3, storyStart.getParcelableArrayListExtra("stories").size());
        // animation frames come as the clock moves on (not all at once on an idle), so the stories' bars run in time
        ShadowChoreographer.setPaused(true);
        // While paused, each frame needs 16 ms of clock time, so the later() calls drive the
        // stories' progress animations in proportion to the time passed.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        StoryDetailsActivity story = AppRun.start(StoryDetailsActivity.class, storyStart);
        AppRun.later(100);
        assertEquals(1, story.viewPager.getCurrentItem());
        // A tap at 80% of the width moves from item 1 to 2, and the tap at 20% moves back from 2
        // to 1.
        tap(story, 0.8f);
        assertEquals(2, story.viewPager.getCurrentItem());
        tap(story, 0.2f);
        assertEquals(1, story.viewPager.getCurrentItem());
        // With no taps, the running-out of item 1 moves the pager to 2, and the running-out of the
        // last item finishes the activity; each poll adds 500 ms.
        AppRun.await(() -> { AppRun.later(500); return story.viewPager.getCurrentItem() == 2; });
        AppRun.await(() -> { AppRun.later(500); return story.isFinishing(); });
        // Unpausing lets later idles run frames at once again.
        ShadowChoreographer.setPaused(false);

        // the support chat: its history, a text, then a photo picked from the gallery
        RecyclerView buttons = info.findViewById(R.id.btnsRv);
        // The first button row's primary view opens support; the link rows are 1 and 2, as the
        // second test shows.
        buttons.getChildAt(0).findViewById(R.id.primaryView).performClick();
        Intent supportStart = shadowOf(main).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), supportStart.getComponent().getClassName());
        // Built through a controller rather than AppRun.start, so the test can pause and resume it
        // around the picker.
        ActivityController<SupportActivity> support = Robolectric.buildActivity(SupportActivity.class, supportStart).setup();
        ChatFragment chat = chat(support.get());
        // The server's history for this user starts with one greeting message.
        AppRun.await(() -> chat.messageAdapter.getItemCount() == 1);
        assertTrue(AppRun.texts(chat.messageList).contains(
                "Здравствуйте! Это служба поддержки. Напишите нам, если возникнут вопросы."));

        chat.messageEdit.setText("Самокат не заряжается");
        AppRun.later(700);
        chat.sendButton.performClick();
        // sent() re-reads the whole request list on each poll, so its size counts the message
        // POSTs made so far.
        AppRun.await(() -> sent().size() == 1);
        assertEquals("Самокат не заряжается", sent().get(0).param("text"));
        // The edit box is cleared once the text has gone out.
        assertEquals("", chat.messageEdit.getText().toString());

        List<File> photos = gallery("IMG_0001.jpg", "IMG_0002.jpg");
        AppRun.later(700);
        chat.getView().findViewById(R.id.attachBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(support.get()).getNextStartedActivityForResult();
        // The chat asks the picker for at most one photo.
        assertEquals(1, pick.intent.getIntExtra("max_photos", 0));
        // The support screen is paused, as it would be while another activity covers it; resuming
        // it below reloads the history.
        support.pause();
        MediaPickerActivity picker = AppRun.start(MediaPickerActivity.class, pick.intent);
        // the camera tile, then the gallery's photos (Robolectric's MediaStore answers both volumes' queries alike)
        AppRun.await(() -> { AppRun.later(50); return picker.photoRecycler.getChildCount() >= 3; });
        // Child 1 is the first saved photo, which is the file asserted below.
        picker.photoRecycler.getChildAt(1).findViewById(R.id.chooseBtn).performClick();
        picker.findViewById(R.id.readyBtn).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed back to support as the result of the
        // original request.
        shadowOf(support.get()).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        support.resume();
        AppRun.await(() -> chat.attachAdapter.getItemCount() == 1);
        assertEquals(photos.get(0).getAbsolutePath(), chat.attachAdapter.photos.get(0).url);
        // back on the chat the history is loaded again: the text and the stand-in's answer, once each
        AppRun.await(() -> chat.messageAdapter.getItemCount() == 3);

        AppRun.later(700);
        chat.sendButton.performClick();
        AppRun.await(() -> sent().size() == 2);
        // The multipart field "photo" of the second message POST holds JPEG bytes.
        assertTrue(sent().get(1).file("photo").isJpeg());
        // Index 3 is the photo message, the fourth item; the poll waits until its upload has
        // finished.
        AppRun.await(() -> { AppRun.later(50); return !chat.messageAdapter.messages.get(3).isSending(); });

        // the stand-in's answer comes as a push
        JsonArray history = AppRun.server().messages(AppRun.PHONE);
        // The last entry of the user's server history is the admin answer to the photo.
        JsonObject answer = history.get(history.size() - 1).getAsJsonObject();
        assertTrue(answer.get("is_admin").getAsBoolean());
        AppRun.push("push_message", answer.toString());
        AppRun.later(100);
        // Five items are the four already shown plus the pushed answer.
        assertEquals(5, chat.messageAdapter.getItemCount());
        assertTrue(AppRun.texts(chat.messageList).contains(answer.get("text").getAsString()));
    }

    @Test
    public void aRefusedStripAndTheLinkButtons() {
        MainActivity main = AppRun.launch(MainActivity.class);
        // Set after launch, so the first media request that fails is the one the Information tab
        // makes.
        AppRun.server().failNext("/api/media", 500);
        View info = openInfoTab(main);
        AppRun.await(() -> info.findViewById(R.id.loadingIndicator).getVisibility() == View.GONE);
        // The toast is the server_problem string, then " - ", then the HTTP status.
        assertEquals(main.getString(R.string.server_problem) + " - 500", ShadowToast.getTextOfLatestToast());
        // After the failed load the strip never gets an adapter.
        assertEquals(null, ((RecyclerView) info.findViewById(R.id.storiesRv)).getAdapter());

        RecyclerView buttons = info.findViewById(R.id.btnsRv);
        // Each row holds the button row's index in btnsRv, the view id inside it, and the string
        // resource of the URL it should open.
        int[][] rows = {{1, R.id.primaryView, R.string.instruction_url}, {1, R.id.secondaryView, R.string.faq_url},
                {2, R.id.primaryView, R.string.tariffs_url}, {2, R.id.secondaryView, R.string.penalty_url}};
        for (int[] row : rows) {
            AppRun.later(700);
            buttons.getChildAt(row[0]).findViewById(row[1]).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(main.getString(row[2]), page.getStringExtra("url_webview"));
        }
    }

    /**
     * One second lets the main screen settle, index 3 of the bottom navigation selects the tab,
     * and 500 ms lets the fragment transaction and layout run; an AssertionError is thrown if no
     * InfoFragment is attached.
     */
    private static View openInfoTab(MainActivity main) {
        AppRun.later(1000);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        AppRun.later(500);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof InfoFragment) return f.getView();
        }
        throw new AssertionError("no information tab");
    }

    /**
     * Package-private so other chat tests can use it; 100 ms lets the fragment attach before the
     * search, and an AssertionError is thrown if no ChatFragment is found.
     */
    static ChatFragment chat(SupportActivity support) {
        AppRun.later(100);
        for (Fragment f : support.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) return (ChatFragment) f;
        }
        throw new AssertionError("no chat");
    }

    /**
     * Message POSTs oldest first, rebuilt from the full request list on every call.
     */
    static List<RecordedRequest> sent() {
        List<RecordedRequest> out = new ArrayList<>();
        for (RecordedRequest r : AppRun.server().requests()) {
            if (r.method.equals("POST") && r.path.equals("/api/messages")) out.add(r);
        }
        return out;
    }

    /** Photos saved to the device's gallery (MediaStore), as a camera app saves them; their files. */
    static List<File> gallery(String... names) throws Exception {
        // The insert only creates a MediaStore row; the DATA column is then queried for the path
        // it assigned, its parent directories are made, and a 64x48 JPEG is written there at
        // quality 90, so the picker lists real, decodable files in insertion order.
        ContentResolver resolver = AppRun.app().getContentResolver();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, names[i]);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            File file;
            try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                file = new File(c.getString(0));
            }
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            // The fill shifts with the index, so the two images differ.
            bitmap.eraseColor(0xff3366cc + i * 0x1100);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            files.add(file);
        }
        return files;
    }

    /** A finger's tap at the given share of the story screen's width. */
    private static void tap(StoryDetailsActivity story, float share) {
        // DOWN and UP come at the same point 50 ms apart, at mid-height; the pager must already be
        // laid out, or x is 0 whatever the share.
        AppRun.later(300);
        View pager = story.viewPager;
        float x = pager.getWidth() * share, y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.later(50);
    }
}
