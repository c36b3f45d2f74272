/*
 * Exercises the support chat fragment inside SupportActivity against a reset local server. open()
 * signs in, starts the activity, picks the ChatFragment out of its fragments and waits for the
 * single seeded message, so every test begins with one adapter item. Tests type into messageEdit
 * and deliver server messages through AppRun.push under "push_message". They then read the
 * adapter, the list rows, quick-reply buttons, toasts and the clipboard. sent() narrows the
 * server's recorded requests to message posts so a test can see what actually went out.
 */
package app.chat.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.media.MediaItem;
import rf.poputi.AppRun;
import rf.poputi.Data.Models.Message;
import rf.poputi.R;
import rf.poputi.Views.MediaPickerDialog.MediaDetailActivity;
import rf.poputi.Views.Support.SupportActivity;
import standin.api.RecordedRequest;

/** The support chat's rules: a refused message, quick replies from the history or a push, a pushed photo, copying (also below a refused message). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatFragmentTest {
    /**
     * Set by open(), and reassigned when a test reseeds the server and opens the chat again.
     */
    private SupportActivity support;
    private ChatFragment chat;

    @Before
    public void setUp() {
        AppRun.freshServer();
        open();
    }

    private void open() {
        AppRun.signIn(AppRun.PHONE);
        // as the support button starts it
        support = AppRun.start(SupportActivity.class, new Intent(AppRun.app(), SupportActivity.class));
        // Lets the activity attach its fragments before they are searched.
        AppRun.later(100);
        // If no ChatFragment is attached, chat keeps its old value (null on the first open), and
        // the await below fails on it.
        for (Fragment f : support.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) chat = (ChatFragment) f;
        }
        AppRun.await(() -> chat.messageAdapter.getItemCount() == 1);
        // Gives the rows time to finish appearing before a test reads or clicks them.
        AppRun.later(700);
    }

    @Test
    public void blankTextCannotBeSentAndARefusedMessageIsTakenBack() {
        // Whitespace-only text counts as blank, so the send button stays disabled.
        chat.messageEdit.setText("   ");
        assertFalse(chat.sendButton.isEnabled());
        chat.messageEdit.setText("Не могу завершить поездку");
        assertTrue(chat.sendButton.isEnabled());

        // Only the next post to /api/messages fails with status 500; later posts go through.
        AppRun.server().failNext("/api/messages", 500);
        chat.sendButton.performClick();
        // The message is added to the list before the server answers. The count is two right after
        // the click and drops back to one once the refusal arrives.
        assertEquals(2, chat.messageAdapter.getItemCount());
        AppRun.await(() -> chat.messageAdapter.getItemCount() == 1);
        // The toast joins the server_problem string, " - " and the status code.
        assertEquals(support.getString(R.string.server_problem) + " - 500", ShadowToast.getTextOfLatestToast());
        // The server's record still holds only the seeded message, so the refused one was never
        // stored.
        assertEquals(1, AppRun.server().messages(AppRun.PHONE).size());
    }

    /** Support answers while a message is on its way; the message is refused, and the answer's row copies the answer. */
    @Test
    public void aRowBelowARefusedMessageCopiesItsOwnText() {
        AppRun.server().failNext("/api/messages", 500);
        chat.messageEdit.setText("Не могу завершить поездку");
        synchronized (AppRun.server()) {   // the server answers once the answer's row is on screen
            chat.sendButton.performClick();
            AppRun.push("push_message", new Gson().toJson(new Message("Уже смотрим", true, "2024-03-03 10:00:00")));
            AppRun.later(100);
            // The three rows are the seeded message, the pending one and support's answer below
            // it.
            assertEquals(3, chat.messageList.getChildCount());
        }
        // Once the refused message is removed, the answer moves up to adapter position 1.
        AppRun.await(() -> chat.messageAdapter.getItemCount() == 2);
        AppRun.later(700);
        // The long press must copy the answer now at position 1, not the refused message that
        // occupied the row's neighbour when the answer arrived.
        chat.messageList.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) support.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Уже смотрим", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A history whose last message has buttons opens on its quick replies. */
    @Test
    public void historyEndingInButtonsShowsTheQuickReplies() {
        // The seed is edited before the server starts, giving the first user's only message two
        // buttons. That makes the history end on a message with quick replies.
        AppRun.freshServer(seed -> seed.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("messages").get(0).getAsJsonObject()
                .add("buttons", JsonParser.parseString("[\"Да\", \"Нет\"]")));
        // open() runs again because setUp already opened the chat against the unedited seed.
        open();
        assertEquals(View.VISIBLE, chat.buttonsLayout.getVisibility());
        assertEquals("Нет", ((Button) chat.buttonsLayout.getChildAt(1)).getText().toString());
    }

    @Test
    public void pushedQuickRepliesAndPhotoAndCopyingAMessage() {
        Message question = new Message("Как прошла поездка?", true, "2024-03-02 10:00:00");
        // Buttons on an incoming message replace the input card with one Button per entry, in
        // array order.
        question.buttons = new String[]{"Отлично", "Плохо"};
        push(question);
        assertEquals(View.VISIBLE, chat.buttonsLayout.getVisibility());
        assertEquals(View.GONE, chat.inputCard.getVisibility());
        assertEquals(2, chat.buttonsLayout.getChildCount());
        Button reply = (Button) chat.buttonsLayout.getChildAt(0);
        assertEquals("Отлично", reply.getText().toString());
        // Tapping a quick reply hides the buttons and posts the reply's text as an ordinary
        // message.
        reply.performClick();
        assertEquals(View.GONE, chat.buttonsLayout.getVisibility());
        // sent() is rebuilt on each poll because requests are recorded as they arrive.
        AppRun.await(() -> sent().size() == 1);
        assertEquals("Отлично", sent().get(0).param("text"));

        // a long press copies the message's text
        chat.messageList.getChildAt(0).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) support.getSystemService(Context.CLIPBOARD_SERVICE);
        // Row 0 holds the seeded message, whose text is compared with the adapter's own copy.
        assertEquals(chat.messageAdapter.messages.get(0).getText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(support.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());

        // a pushed photo opens full screen, only to look at
        Message photo = new Message("", true, "2024-03-02 10:05:00");
        photo.photo = AppRun.server().baseUrl() + "/storage/stories/1.png";
        push(photo);
        // The photo is the newest item, so it sits at the last adapter position.
        int row = chat.messageAdapter.getItemCount() - 1;
        AppRun.later(100);
        chat.messageList.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.photoAttach).performClick();
        Intent watch = shadowOf(support).getNextStartedActivity();
        // The viewer receives the photo URL inside a MediaItem list, plus a watch-only flag that
        // hides the select and done buttons.
        assertTrue(watch.getBooleanExtra("is_watch_only", false));
        ArrayList<MediaItem> shown = watch.getParcelableArrayListExtra("real_photo_array");
        assertEquals(photo.photo, shown.get(0).url);
        MediaDetailActivity detail = AppRun.start(MediaDetailActivity.class, watch);
        assertEquals(View.GONE, detail.findViewById(R.id.checkBtn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.readyBtn).getVisibility());
        Toolbar toolbar = detail.findViewById(R.id.appBar);
        // The title is the position, the gallery_from string and the total, here one of one.
        assertEquals("1" + detail.getString(R.string.gallery_from) + "1", toolbar.getTitle().toString());
        detail.finishAfterTransition();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Closing the viewer returns the position it showed under "extra_pos".
        assertEquals(row, shadowOf(detail).getResultIntent().getIntExtra("extra_pos", -1));
    }

    /**
     * Delivers a message through the push path and checks that its text appears among the list's
     * texts (skipped for empty text). It then waits for the row to settle.
     */
    private void push(Message message) {
        AppRun.push("push_message", new Gson().toJson(message));
        AppRun.later(100);
        assertTrue(AppRun.texts(chat.messageList).contains(message.getText()) || message.getText().isEmpty());
        AppRun.later(700);
    }

    /**
     * Keeps only POST requests to /api/messages, in recorded order, ignoring history loads and
     * other calls.
     */
    private static List<RecordedRequest> sent() {
        List<RecordedRequest> out = new ArrayList<>();
        for (RecordedRequest r : AppRun.server().requests()) {
            if (r.method.equals("POST") && r.path.equals("/api/messages")) out.add(r);
        }
        return out;
    }
}
