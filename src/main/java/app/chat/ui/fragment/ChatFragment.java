/*
 * Runs the support chat screen: it loads the conversation through SupportViewModel, shows it in a
 * MessageAdapter, and lets the user type text or attach one photo and send it. Sending goes
 * through the static sendMessage. It adds the message to the list first, queues the API call, then
 * clears the input. A local broadcast delivers pushed replies; each one marks the user's recent
 * messages as viewed and rebuilds the quick-reply buttons. onCreateView assigns every view field,
 * so sendMessage, showButtons and the receiver work only once it has run. The receiver is
 * registered in onStart and removed in onStop.
 */
package app.chat.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

import rf.poputi.Data.Models.Message;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import rf.poputi.Views.MediaPickerDialog.MediaPickerActivity;

import app.analytics.AnalyticsEvent;
import app.api.ApiClient;
import app.chat.ui.PhotoAdapter;
import app.ui.DebouncedClickListener;
import app.ui.SingleLiveEvent;
import app.util.UtilsKt;
import app.viewmodel.MessageCallback;
import app.viewmodel.SupportViewModel;

@SuppressWarnings("ConstantConditions")
public class ChatFragment extends Fragment {
    /**
     * These view fields stay null until onCreateView assigns them, and the code that reads them
     * does not check for null.
     */
    public RecyclerView messageList;
    public RecyclerView attachList;
    public EditText messageEdit;

    public SupportViewModel viewModel;
    /**
     * Created once per fragment instance rather than per view. Its photos list holds the picked
     * attachments, and sending uses only the first one.
     */
    public PhotoAdapter attachAdapter = new PhotoAdapter(new ArrayList<>());
    /**
     * Replaced by a fresh adapter with an empty list on every onCreateView. The fragment and the
     * listeners change its messages list directly and then send their own notify calls.
     */
    public MessageAdapter messageAdapter;

    public AppCompatImageButton sendButton;
    public MaterialCardView inputCard;
    public BroadcastReceiver pushReceiver;
    public FlexboxLayout buttonsLayout;

    /**
     * True while the last message is not fully visible. The layout-change listener reads it to
     * decide whether to keep the current scroll offset or jump to the bottom.
     */
    public boolean isScrolledUp = false;

    public ChatFragment() {}

    /**
     * Static and takes the fragment explicitly, so quick-reply buttons can call it too. The
     * message is appended and shown before the request is made. For example, with 4 messages it is
     * added at index 4, notifyItemInserted(4) is called, and the list scrolls to 4.
     */
    public static void sendMessage(ChatFragment fragment, Message message) {
        fragment.messageAdapter.messages.add(message);
        fragment.messageAdapter.notifyItemInserted(fragment.messageAdapter.getItemCount() - 1);
        fragment.messageList.scrollToPosition(fragment.messageAdapter.getItemCount() - 1);

        String text = message.getText();
        String photo = message.getPhoto();
        SingleLiveEvent result = new SingleLiveEvent<>();
        ApiClient client = ApiClient.INSTANCE;
        // The analytics event is reported before the request, whatever its outcome.
        client.analytics.reportEvent(AnalyticsEvent.sendToSupport);

        Call<SimpleResponse<Message>> call;
        // A photo path picks the multipart call, which carries a text part plus a file part named
        // "photo". Otherwise only the text part is sent. Both calls put "Bearer " plus the user
        // token in the authorization argument.
        if (photo != null) {
            File file = new File(photo);
            RequestBody photoBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            call = client.api.sendMessageWithPart(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString(),
                    RequestBody.create(MediaType.parse("text/plain"), text),
                    MultipartBody.Part.createFormData("photo", file.getName(), photoBody));
        } else {
            call = client.api.sendMessage(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString(),
                    RequestBody.create(MediaType.parse("text/plain"), text));
        }
        // The call runs asynchronously. MessageCallback gets the view model and the result event
        // that the observer below listens to.
        call.enqueue(new MessageCallback(fragment.viewModel, result));

        // The observer is tied to the view lifecycle, so it is dropped when the view is destroyed.
        // It receives the same Message object that was appended to the list above.
        result.observe(fragment.getViewLifecycleOwner(), new MessageSentListener(fragment, message));

        // The input is reset right after the request is queued, not when it answers. Attachments
        // are cleared before the text on purpose: setText("") fires afterTextChanged, which then
        // sees zero attachments and disables the send button.
        fragment.attachAdapter.photos.clear();
        fragment.attachAdapter.notifyDataSetChanged();
        fragment.attachList.setVisibility(View.GONE);
        fragment.messageEdit.setText("");
    }

    /**
     * Rebuilds the quick-reply bar from scratch each time. An empty list removes the old buttons
     * but leaves both visibilities unchanged.
     */
    public final void showButtons(List<Message> messages) {
        buttonsLayout.removeAllViews();

        if (messages.size() == 0) return;

        // Only the newest message's buttons count; buttons on earlier messages are never shown
        // again.
        String[] buttons = messages.get(messages.size() - 1).getButtons();

        // A non-null array swaps the input card for the button bar, even when the array is empty.
        // A null array restores the input card.
        if (messages.get(messages.size() - 1).getButtons() != null) {
            for (String buttonText : buttons) {
                Button button = new Button(new ContextThemeWrapper(requireContext(), R.style.ButtonBarCustom), null, R.style.ButtonBarCustom);
                button.setText(buttonText);
                button.setOnClickListener(new QuickReplyListener(this, buttonText));

                int sidePadding = UtilsKt.dpToPx(8f);
                button.setPadding(sidePadding, 0, sidePadding, 0);
                button.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                button.setAllCaps(false);
                button.setTextColor(getResources().getColor(R.color.colorBackground));

                // The button is added before its params are read, because FlexboxLayout supplies
                // the FlexboxLayout.LayoutParams that the cast needs only when the view is added.
                buttonsLayout.addView(button);
                FlexboxLayout.LayoutParams params = (FlexboxLayout.LayoutParams) button.getLayoutParams();
                // Each button gets a fixed 48dp height, wrap-content width, and 18dp bottom and
                // 8dp left margins, so the buttons wrap onto new lines inside the flexbox.
                params.bottomMargin = UtilsKt.dpToPx(18f);
                params.leftMargin = UtilsKt.dpToPx(8f);
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = UtilsKt.dpToPx(48f);
                button.setLayoutParams(params);
            }

            UtilsKt.hideKeyboard(requireActivity());

            buttonsLayout.setVisibility(View.VISIBLE);
            inputCard.setVisibility(View.GONE);
        } else {
            buttonsLayout.setVisibility(View.GONE);
            inputCard.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is checked, so any OK result that carries the "attaches_return" extra is
        // treated as picked media.
        if (resultCode != Activity.RESULT_OK) return;

        if (data.getParcelableArrayListExtra("attaches_return") == null) return;

        // Picked items are added to the ones already attached. The picker was told the current
        // count and a maximum of 1.
        attachAdapter.photos.addAll(data.getParcelableArrayListExtra("attaches_return"));
        attachAdapter.notifyDataSetChanged();

        attachList.setVisibility(View.VISIBLE);

        // The send button is enabled here directly, because the text watcher runs only on text
        // edits, not on attachment changes.
        sendButton.setEnabled(true);
        sendButton.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        // Scoped to the fragment, so the view model and its LiveData outlive view re-creation. The
        // null check on messages further down relies on this.
        viewModel = new ViewModelProvider(this).get(SupportViewModel.class);

        sendButton = view.findViewById(R.id.sendBtn);
        messageEdit = view.findViewById(R.id.messageEdit);
        inputCard = view.findViewById(R.id.inputCard);
        buttonsLayout = view.findViewById(R.id.flexboxButtons);

        messageList = view.findViewById(R.id.messagesRv);
        messageAdapter = new MessageAdapter(getActivity(), new ArrayList<>(), getContext());

        messageList.setAdapter(messageAdapter);

        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Assumes the layout gives messagesRv a LinearLayoutManager; any other manager
                // would fail this cast.
                LinearLayoutManager llm = (LinearLayoutManager) messageList.getLayoutManager();
                int position = llm.findLastCompletelyVisibleItemPosition();
                // With 10 items, a last fully visible position of 9 gives false; a position of 7
                // gives true.
                isScrolledUp = position != messageAdapter.getItemCount() - 1;
            }
        });

        messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs when the list's bounds change, for example when the keyboard opens. If the
                // user has scrolled up or the list is empty, a shrink is absorbed by scrolling: a
                // bottom moving from 1800 to 1200 scrolls by 600, so the same content stays in
                // view. Otherwise the list jumps to the last message.
                if (isScrolledUp || messageAdapter.getItemCount() <= 0) {
                    if (bottom < oldBottom || isScrolledUp)
                        messageList.scrollBy(0, oldBottom - bottom);
                }
                else {
                    // Posted so the scroll happens after the current layout pass has finished.
                    messageList.post(new Runnable() {
                        @Override
                        public void run() {
                            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                            isScrolledUp = true;
                        }
                    });
                }
            }
        });

        // Закрашиваем кнопку "Отправить" в сером цвете
        sendButton.setEnabled(false);

        // Событие на изменение текста в поле отправки
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled when the trimmed text is non-empty or at least one attachment
                // exists. Whitespace-only text with no attachments keeps it disabled and grey.
                if (s.toString().trim().length() < 1 && attachAdapter.getItemCount() <= 0) {
                    sendButton.setEnabled(false);
                    sendButton.clearColorFilter();
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });

        attachList = view.findViewById(R.id.attachRv);
        attachList.setAdapter(attachAdapter);

        attachAdapter.listener = new PhotoListenerImpl(this);

        // Event on attach button
        view.findViewById(R.id.attachBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Request code 505. onActivityResult does not compare it.
                startActivityForResult(
                        new Intent(getContext(), MediaPickerActivity.class)
                                .putExtra("cur_photos", attachAdapter.getItemCount())
                                .putExtra("max_photos", 1),
                        505
                );
            }
        });

        view.findViewById(R.id.sendBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Same pattern that MessageAdapter parses for the time and the day header, so a
                // locally created message shows correctly before the server answers.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = format.format(Calendar.getInstance().getTime());

                // Only the first attachment is sent, passed by its url as a file path.
                String photo = attachAdapter.photos.size() > 0 ? attachAdapter.photos.get(0).url : null;
                Message message = new Message(messageEdit.getText().toString(), false, date, false, true, photo);
                sendMessage(ChatFragment.this, message);
            }
        });

        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Broadcasts without a "push_message" extra are ignored.
                Message message = intent.getParcelableExtra("push_message");

                if (message == null) return;

                messageAdapter.messages.add(message);
                messageAdapter.notifyItemInserted(messageAdapter.getItemCount() - 1);
                messageList.scrollToPosition(messageAdapter.getItemCount() - 1);

                // Walks back from the message before the new one. Each non-sending message is
                // flagged as viewed, and its icon is updated if the row is on screen. The walk
                // stops after reaching an admin message, which gets the flag first if it is not
                // sending. Off-screen rows have a null holder, but their flag still changes, so a
                // later bind shows the viewed icon.
                for (int i = messageAdapter.getItemCount() - 2; i >= 0; i--) {
                    MessageAdapter.MessageViewHolder holder = (MessageAdapter.MessageViewHolder) messageList.findViewHolderForAdapterPosition(i);

                    if (!messageAdapter.messages.get(i).isSending()) {
                        if (holder != null)
                            holder.statusImage.setImageResource(R.drawable.ic_viewed);

                        messageAdapter.messages.get(i).setViewed(true);
                    }

                    if (messageAdapter.messages.get(i).isAdmin()) {
                        break;
                    }
                }

                // The pushed message may carry buttons, so the bar is rebuilt from the updated
                // list.
                showButtons(messageAdapter.messages);
            }
        };

        viewModel.loading.observe(getViewLifecycleOwner(), new ChildFragmentToggleListener(this));

        // The load is started only the first time for this view model. On later view re-creations
        // the existing LiveData gives its latest value to the new observer instead.
        if (viewModel.messages == null) {
            viewModel.messages = new MutableLiveData<>();
            viewModel.loadSupport();
        }

        viewModel.messages.observe(getViewLifecycleOwner(), new MessagesLoadedListener(this));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on return only when the list is non-empty and its last message is not still
        // sending. An empty list relies on the load started in onCreateView.
        if (!messageAdapter.messages.isEmpty() && !messageAdapter.messages.get(messageAdapter.messages.size() - 1).isSending())
            viewModel.loadSupport();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart and unregistered in onStop, so pushes update the list only while
        // the fragment is started.
        if (getContext() != null)
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(pushReceiver,
                    new IntentFilter("dialog_broadcast"));
    }

    @Override
    public void onStop() {
        super.onStop();

        if (getContext() != null && pushReceiver != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(pushReceiver);
    }

    /**
     * The attachment strip's listener; PhotoRemoveClickListener reaches the fragment through it.
     * No callbacks are overridden.
     */
    public static class PhotoListenerImpl implements PhotoAdapter.PhotoAdapterListener {
        public final ChatFragment fragment;

        public PhotoListenerImpl(ChatFragment fragment) {
            this.fragment = fragment;
        }
    }
}
