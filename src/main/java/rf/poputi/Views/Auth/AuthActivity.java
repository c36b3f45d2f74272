/*
 * Runs sign-in as a chat: bot and user AuthMessage entries go into AuthViewModel's message list,
 * which MessageListAdapter shows, while the bottom input switches between phone, code and referral
 * modes. showPhoneInput checks the number with the CountryCodePicker and asks for confirmation,
 * and requestVerificationCode asks the API to send an SMS code. showCodeInput takes a four-digit
 * code, typed or caught through an SMS Retriever receiver, and either logs in or registers. Each
 * request fills a SingleLiveEvent, and observer and consumer classes receive one of the inner
 * listeners, so they can reach this activity's public fields and methods for the next step.
 * setActionButton, startCountdown and showReferralInput share one action button and one 60-second
 * CountDownTimer.
 */
package rf.poputi.Views.Auth;

import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.hbb20.CountryCodePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rf.poputi.Data.Models.AgreementLinks;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Data.Remote.SMSReceiver;
import rf.poputi.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.api.ApiClient;
import app.ui.DebouncedClickListener;
import app.ui.SingleLiveEvent;
import app.viewmodel.AuthViewModel;
import app.viewmodel.TokenCallback;
import app.viewmodel.GenericCallback;
import app.viewmodel.RegistrationTokenCallback;
import app.viewmodel.SimpleResponseCallback;
import app.auth.AuthLinkClickConsumer;
import app.auth.AuthSuccessResultConsumer;
import app.auth.ConfirmMessageConsumer;
import app.auth.DelayedMessageRunnable;
import app.auth.FailureLogListener;
import app.auth.MessageListAdapter;
import app.auth.ReferralCodeHandler;
import app.auth.RegisterResultConsumer;
import app.auth.ResetAuthConsumer;
import app.auth.RetryConsumer;
import app.auth.ShowAuthConsumer;
import app.auth.SmsListenerAdapter;
import app.auth.SuccessIgnoringListener;
import app.auth.ThirdAuthPromptConsumer;

import app.util.UtilsKt;

public class AuthActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;

    public AuthViewModel authViewModel;
    public MessageListAdapter messageAdapter;
    public RecyclerView messageList;
    public TextView timeText;
    public LinearLayout actionField;
    public EditText inputField;
    public AppCompatImageButton sendButton;
    public CountryCodePicker countryPicker;
    public RelativeLayout inputContainer;
    public Button actionButton;
    public Button deniedButton;
    public AuthMessage lastMessage;
    /**
     * Holds the running resend countdown, or null when none runs. startCountdown cancels it before
     * starting another, and onFinish and showReferralInput set it back to null.
     */
    public CountDownTimer countDownTimer;
    /**
     * Created and registered anew on each showCodeInput call. onDestroy unregisters it when it is
     * non-null.
     */
    public SMSReceiver smsReceiver;
    /** The e-mail or code watcher of the input; the next input mode removes it. */
    public TextWatcher inputWatcher;
    /**
     * Set only by showReferralInput and saved under is_referral_state. onCreate and
     * onRestoreInstanceState use it to bring the referral mode back after the activity is
     * recreated.
     */
    public boolean referralState = false;

    public AuthActivity() {
        new PhoneNumberFormattingTextWatcher();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        setTitle("");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The tint must follow setDisplayHomeAsUpEnabled(true), because the navigation icon does
        // not exist before that call.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        //Messages
        authViewModel = new ViewModelProvider(this).get(AuthViewModel.class);
        messageList = findViewById(R.id.rv);
        if (savedInstanceState != null) {
            ArrayList<AuthMessage> storedMessages = savedInstanceState.getParcelableArrayList("stored_messages");

            // The saved list replaces the view model's messages only when the bundle holds a list
            // and the referral flag is true. Otherwise the view model keeps the messages it
            // already has.
            if (storedMessages != null && savedInstanceState.getBoolean("is_referral_state")) {
                authViewModel.messages = savedInstanceState.getParcelableArrayList("stored_messages");
            }
        }

        // The adapter is built only after any restore above, so it gets the list that is current
        // at this point.
        messageAdapter = new MessageListAdapter(authViewModel.messages, this);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.setAdapter(messageAdapter);

        //Auto scroll to bottom on layout change
        messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs after every layout pass, such as the keyboard opening or a row being added,
                // and jumps to the newest message. Its index is the item count minus one.
                messageList.scrollToPosition(messageList.getAdapter().getItemCount() - 1);
            }
        });

        //Other UI
        timeText = findViewById(R.id.timeText);
        inputField = findViewById(R.id.inputField);
        actionField = findViewById(R.id.actionField);
        sendButton = findViewById(R.id.sendBtn);
        actionButton = findViewById(R.id.actionBtn);
        deniedButton = findViewById(R.id.deniedBtn);
        countryPicker = findViewById(R.id.ccp);
        inputContainer = findViewById(R.id.inputFieldContainer);

        //Input
        countryPicker.registerCarrierNumberEditText(inputField);

        // Send stays disabled until the picker reports a valid number for the carrier field
        // registered above.
        sendButton.setEnabled(false);
        countryPicker.setPhoneNumberValidityChangeListener(new CountryCodePicker.PhoneNumberValidityChangeListener() {
            public void onValidityChanged(boolean isValidNumber) {
                setSendEnabled(isValidNumber);
            }
        });

        //configure auth view model listener
        authViewModel.listener = new AuthActivityMessageObserver();

        //Start auth dialog
        if (authViewModel.messages.size() == 0) {
            // The greeting runs only while the message list is empty, so a recreated screen with
            // kept or restored messages does not repeat it. DelayedMessageRunnable gets both posts
            // after 500 ms, and only the second carries RetryConsumer.
            final AuthMessage firstPost = new AuthMessage(
                    getResources().getString(R.string.first_auth_message),
                    true,
                    UtilsKt.currentTimestamp(),
                    null
            );

            final AuthMessage secondPost = new AuthMessage(
                    getResources().getString(R.string.second_auth_message),
                    true,
                    UtilsKt.currentTimestamp(),
                    new RetryConsumer(this)
            );
            new Handler().postDelayed(new DelayedMessageRunnable(this, firstPost, secondPost), 500);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are read back in onCreate, and the flag is read a second time in
        // onRestoreInstanceState.
        outState.putBoolean("is_referral_state", referralState);
        outState.putParcelableArrayList("stored_messages", authViewModel.messages);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null) {
            try {
                unregisterReceiver(smsReceiver);
            } catch (IllegalArgumentException e) {
                // receiver was not registered
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so showReferralInput here rebuilds the
        // referral input on top of the views that onCreate set up.
        Boolean refState = savedInstanceState.getBoolean("is_referral_state");
        if (refState) {
            showReferralInput();
        }
    }

    /**
     * Sends the code request for the phone stored in the view model. It then turns the action
     * button into a resend button with ShowAuthConsumer and starts the 60-second lock on that
     * button.
     */
    public void requestVerificationCode() {
        AuthViewModel viewModel = authViewModel;
        String phone = viewModel.phone;
        SingleLiveEvent result = new SingleLiveEvent<>();
        ApiClient client = ApiClient.INSTANCE;
        // the phone number is sent together with its salted hash
        client.api.sendSmsCode(RequestBody.create(MediaType.parse("text/plain"), phone), RequestBody.create(MediaType.parse("text/plain"), client.md5(phone + "SALT_PLACEHOLDER")))
                .enqueue(new SimpleResponseCallback(viewModel, result));
        // startCountdown must follow setActionButton, because it greys out and disables the button
        // that setActionButton has just made visible.
        setActionButton(getResources().getString(R.string.auth_send_code_more), new ShowAuthConsumer(this), null);
        startCountdown();
    }

    /**
     * Adds the message to the view model after timeout milliseconds, through a Handler on the
     * calling thread's looper. Calls with rising timeouts, as in showAgreements, therefore appear
     * in that order.
     */
    public void postMessage(final AuthMessage message, int timeout) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                authViewModel.addMessage(message);
            }
        }, timeout);
    }

    /**
     * Hides the input and action rows and stops any countdown. The chat stays on screen for 1700
     * ms before finish closes the activity.
     */
    public void finishAuthFlow() {
        UtilsKt.hideKeyboard(this);
        inputContainer.setVisibility(View.GONE);
        actionField.setVisibility(View.GONE);
        if (countDownTimer != null)
            countDownTimer.cancel();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1700);
    }

    /**
     * isReg selects register, which also sends the email, over checkCode.
     */
    public void showCodeInput(final boolean isReg) {
        // The picker is detached first so that the code digits are no longer formatted or checked
        // as a phone number.
        countryPicker.deregisterCarrierNumberEditText();
        actionButton.setVisibility(View.GONE);
        inputField.setVisibility(View.VISIBLE);

        inputContainer.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        inputField.setHint(R.string.code_hint);
        // Caps the field at four characters. The watcher below enables send only when there are at
        // least four trimmed characters, so send is enabled only at exactly four.
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // MaskTransformation keeps the number-password input type but shows the digits as they are
        // typed.
        inputField.setTransformationMethod(new MaskTransformation());
        inputField.setText("");

        setSendEnabled(false);
        // The old watcher is removed before the new one is added, so entering this mode again
        // leaves a single watcher on the field.
        inputField.removeTextChangedListener(inputWatcher);
        inputField.addTextChangedListener(inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() >= 4) {
                    setSendEnabled(true);
                } else {
                    setSendEnabled(false);
                }

            }
        });

        // In code mode the resend button carries ResetAuthConsumer instead of ShowAuthConsumer.
        // The countdown keeps it disabled for 60 s.
        setActionButton(getResources().getString(R.string.auth_send_code_more), new ResetAuthConsumer(this), null);
        startCountdown();

        // A failure while registering the receiver or starting the retriever is only printed. The
        // code can still be typed by hand.
        try {
            // The receiver of an earlier code input goes before a new one is registered.
            if (smsReceiver != null) unregisterReceiver(smsReceiver);
            smsReceiver = new SMSReceiver();
            smsReceiver.listener = new SmsListenerAdapter(this);

            // Создаём IntentFilter для отслеживания нужных нам SMS
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);

            // Регистрируем BroadcastReceiver получения СМС сообщений
            registerReceiver(smsReceiver, intentFilter);

            // Starts the retriever. The receiver registered above listens for SMS_RETRIEVED_ACTION
            // and reports to SmsListenerAdapter, which holds this activity.
            Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
            task.addOnSuccessListener(new SuccessIgnoringListener(this));
            task.addOnFailureListener(new FailureLogListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendButton.setOnClickListener(new AuthFormListener() {
            @Override
            public void onClick(View v) {
                // Blank input is ignored. Otherwise the raw text is shown as a user message before
                // the request goes out.
                if (inputField.getText().toString().trim().equals("")) return;

                authViewModel.appendMessage(new AuthMessage(
                        inputField.getText().toString(),
                        false,
                        UtilsKt.currentTimestamp(),
                        null
                ));

                SingleLiveEvent result;
                Observer observer;
                // Login sends the phone and the code. Registration also sends the e-mail kept in
                // the view model. Each callback fills result, and the observers get this listener,
                // which reaches the screen through its activity field.
                if (!isReg) {
                    AuthViewModel viewModel = authViewModel;
                    String code = inputField.getText().toString();
                    result = new SingleLiveEvent<>();
                    ApiClient client = ApiClient.INSTANCE;
                    String phone = viewModel.phone;
                    client.api.loginByCode(RequestBody.create(MediaType.parse("text/plain"), phone), RequestBody.create(MediaType.parse("text/plain"), code))
                            .enqueue(new TokenCallback(viewModel, result));
                    observer = new AuthSuccessResultConsumer(this);
                } else {
                    AuthViewModel viewModel = authViewModel;
                    String code = inputField.getText().toString();
                    result = new SingleLiveEvent<>();
                    ApiClient client = ApiClient.INSTANCE;
                    String phone = viewModel.phone;
                    String email = viewModel.email;
                    client.api.registerUser(RequestBody.create(MediaType.parse("text/plain"), phone), RequestBody.create(MediaType.parse("text/plain"), code), RequestBody.create(MediaType.parse("text/plain"), email))
                            .enqueue(new RegistrationTokenCallback(viewModel, result));
                    observer = new RegisterResultConsumer(this);
                }
                // The observer is bound to this activity's lifecycle, not to the listener.
                result.observe(AuthActivity.this, observer);

                // The field is cleared only after its text has been read for both the message and
                // the request.
                inputField.setText("");
            }
        });
    }

    /**
     * Posts four bot messages 500 ms apart, at 350, 850, 1350 and 1850 ms. The accession (offer),
     * license and privacy policy links go to the last three. Only the last message carries a consumer.
     */
    public void showAgreements(AgreementLinks agreements) {
        final AuthMessage firstMessage = new AuthMessage(
                getResources().getString(R.string.forth_auth_no_registration_message),
                true,
                UtilsKt.currentTimestamp(), null
        );

        final AuthMessage secondMessage = new AuthMessage(
                getResources().getString(R.string.offer),
                true,
                UtilsKt.currentTimestamp(), null
        );
        // Each attachment comes from the matching AgreementLinks getter. The first message has no
        // attachment.
        secondMessage.setAttachment(agreements.getAccession_agreement());

        final AuthMessage thirdMesaage = new AuthMessage(
                getResources().getString(R.string.user_agreement),
                true,
                UtilsKt.currentTimestamp(), null
        );
        thirdMesaage.setAttachment(agreements.getLicense_agreement());

        final AuthMessage agreement = new AuthMessage(
                getResources().getString(R.string.conf_agreement),
                true,
                UtilsKt.currentTimestamp(),
                new ConfirmMessageConsumer(this)
        );
        agreement.setAttachment(agreements.getPrivacy_policy());

        postMessage(firstMessage, 350);
        postMessage(secondMessage, 850);
        postMessage(thirdMesaage, 1350);
        postMessage(agreement, 1850);
    }

    /**
     * The enabled state and the tint change together: enabled send gets the accent tint, and
     * disabled send has its tint cleared.
     */
    public final void setSendEnabled(boolean value) {
        if (value) {
            sendButton.setEnabled(true);
            sendButton.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        } else {
            sendButton.setEnabled(false);
            sendButton.clearColorFilter();
        }
    }

    /**
     * Shows the action row with one button labelled text. A press shows that label as a user
     * message, hides the row and calls onAction with null. The deny button appears only when
     * onDenied is given. A deny press hides the row and adds its label as a message that carries
     * onDenied as its consumer, instead of calling onDenied.
     */
    public void setActionButton(final String text, final Consumer<String> onAction, final Consumer<String> onDenied) {
        actionField.setVisibility(View.VISIBLE);

        // The deny button is hidden first so that one left from an earlier call does not stay
        // visible when onDenied is null.
        deniedButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(text);
        actionButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                authViewModel.appendMessage(new AuthMessage(
                        actionButton.getText().toString(),
                        false,
                        UtilsKt.currentTimestamp(),
                        null
                ));

                actionField.setVisibility(View.GONE);
                if (onAction != null) {
                    onAction.accept(null);
                }
            }
        });

        if (onDenied != null) {
            deniedButton.setVisibility(View.VISIBLE);
            deniedButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    actionField.setVisibility(View.GONE);
                    authViewModel.appendMessage(new AuthMessage(
                            deniedButton.getText().toString(),
                            false,
                            UtilsKt.currentTimestamp(),
                            onDenied
                    ));
                }
            });
        }
    }

    /**
     * Greys out and disables the action button and shrinks it to its content. It also lifts the
     * message list with a 116 dp bottom margin and starts the 60-second display in timeText.
     */
    public void startCountdown() {
        timeText.setVisibility(View.VISIBLE);

        actionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#b3b3b3")));
        actionButton.setEnabled(false);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) actionButton.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.weight = 0;
        actionButton.setLayoutParams(lp);

        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) messageList.getLayoutParams();
        rp.bottomMargin = UtilsKt.dpToPx(116.0F);
        messageList.setLayoutParams(rp);

        // Runs 60 s and ticks every second. For example, 59500 ms left gives 0 minutes and 59
        // seconds, shown as "00 : 59". A countdown still running is stopped first.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                timeText.setText(String.format("%02d : %02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            // When the countdown ends, the button gets its accent tint back and becomes pressable
            // again, and timeText is hidden. Nulling the field tells other callers that no
            // countdown is running.
            public void onFinish() {
                actionButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                actionButton.setEnabled(true);
                timeText.setVisibility(View.INVISIBLE);
                countDownTimer = null;
            }
        }.start();
    }

    /**
     * Switches the bottom input to free text for a referral code and sets referralState so the
     * mode is saved. It also stops any countdown and turns the action button into an
     * always-enabled "no code" button.
     */
    public void showReferralInput() {
        referralState = true;
        RelativeLayout.LayoutParams nr = (RelativeLayout.LayoutParams) messageList.getLayoutParams();
        nr.bottomMargin = UtilsKt.dpToPx(116.0F);
        messageList.setLayoutParams(nr);

        // "сброс" поля с телефоном
        inputField.setText("");

        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) inputField.getLayoutParams();
        rp.leftMargin = UtilsKt.dpToPx(12.0F);
        inputField.setLayoutParams(rp);
        inputField.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        // The picker is detached and hidden, so the field takes plain text instead of a phone
        // number.
        countryPicker.deregisterCarrierNumberEditText();
        countryPicker.setVisibility(View.GONE);

        // These params are applied to actionButton a few lines below, after the action row is
        // shown.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) actionButton.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.weight = 0;

        actionField.setVisibility(View.VISIBLE);
        deniedButton.setVisibility(View.GONE);
        actionButton.setLayoutParams(lp);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.referral_havent_code);
        actionButton.setOnClickListener(new AuthLinkListener() {
            @Override
            public void onClick(View v) {
                // Sets result code 105 for the caller before the reply is posted. The reply
                // follows 300 ms later with AuthLinkClickConsumer, which receives this
                // AuthLinkListener.
                AuthActivity.this.setResult(105);

                authViewModel.appendMessage(new AuthMessage(
                        actionButton.getText().toString(),
                        false,
                        UtilsKt.currentTimestamp(),
                        null
                ));

                postMessage(new AuthMessage(
                        getResources().getString(R.string.no_referalcode_auth_success),
                        true,
                        UtilsKt.currentTimestamp(),
                        new AuthLinkClickConsumer(this)
                ), 300);
            }
        });


        // Drops the length cap, input type and watcher left over from phone, e-mail or code mode.
        inputField.removeTextChangedListener(inputWatcher);
        inputField.setFilters(new InputFilter[]{});
        inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        // Send is enabled at once and no watcher is added, so a referral code of any length, even
        // empty, can be sent.
        setSendEnabled(true);
        inputField.setTransformationMethod(null);
        inputField.setVisibility(View.VISIBLE);
        inputContainer.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        inputField.setText("");
        inputField.setHint(R.string.referral_title);

        // Restores the accent tint and enables the button, undoing a greyed state left by
        // startCountdown, and cancels any countdown so that onFinish never fires.
        actionButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        actionButton.setEnabled(true);
        timeText.setVisibility(View.INVISIBLE);
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = null;

        sendButton.setOnClickListener(new ReferralCodeClickListener() {
            @Override
            public void onClick(View v) {
                authViewModel.appendMessage(new AuthMessage(
                        inputField.getText().toString(),
                        false,
                        UtilsKt.currentTimestamp(),
                        null
                ));

                AuthViewModel viewModel = authViewModel;
                String code = inputField.getText().toString();
                SingleLiveEvent result = new SingleLiveEvent<>();
                // The stored user token is sent with a "Bearer " prefix, and the typed code as a
                // text/plain part.
                ApiClient.INSTANCE.api.redeemReferralCode(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString(), RequestBody.create(MediaType.parse("text/plain"), code))
                        .enqueue(new GenericCallback(viewModel, result));
                // ReferralCodeHandler receives this ReferralCodeClickListener and reaches the
                // screen through the activity field it inherits from AuthSecondListener.
                result.observe(AuthActivity.this, new ReferralCodeHandler(this));
                inputField.setText("");
            }
        });
    }

    // Keeps password input behaviour but shows the typed characters
    public class MaskTransformation extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return source;
        }
    }

    /**
     * Sets the field up for a phone number, with the picker visible and a 20-character cap. A send
     * press shows the formatted number as a user message. An invalid number gets a bot reply after
     * 150 ms and a cleared field. A valid number hides the input and, 500 ms later, asks for
     * confirmation.
     */
    public final void showPhoneInput() {
        inputContainer.setVisibility(View.VISIBLE);
        inputField.setVisibility(View.VISIBLE);
        inputContainer.setVisibility(View.VISIBLE);
        inputField.setHint(R.string.phone_number);
        countryPicker.setVisibility(View.VISIBLE);
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        inputField.setTransformationMethod(new MaskTransformation());
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(new AuthSendListener() {
            @Override
            public void onClick(View v) {
                authViewModel.appendMessage(new AuthMessage(
                        countryPicker.getFormattedFullNumber(),
                        false,
                        UtilsKt.currentTimestamp(),
                        null
                ));

                // The number with its plus sign is read before the checks, and only the valid
                // branch passes it on.
                String phoneNumber = countryPicker.getFullNumberWithPlus();
                if (!countryPicker.isValidFullNumber()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            authViewModel.appendMessage(new AuthMessage(
                                    getResources().getString(R.string.incorrect_phone),
                                    true,
                                    UtilsKt.currentTimestamp(),
                                    null
                            ));
                        }
                    }, 150);
                    inputField.setText("");
                } else {
                    UtilsKt.hideKeyboard(AuthActivity.this);
                    inputContainer.setVisibility(View.GONE);
                    countryPicker.setVisibility(View.GONE);
                    inputField.setVisibility(View.GONE);
                    inputField.setText("");
                    // ThirdAuthPromptConsumer receives this AuthSendListener and the checked
                    // number, and it reaches the activity through the listener's activity field.
                    final AuthMessage confirmMessage = new AuthMessage(
                            getResources().getString(R.string.auth_is_number_correct),
                            true,
                            UtilsKt.currentTimestamp(),
                            new ThirdAuthPromptConsumer(this, phoneNumber)
                    );
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            authViewModel.addMessage(confirmMessage);
                        }
                    }, 500);

                }
            }
        });
    }

    /**
     * The view model's message listener. AuthViewModel reaches the list and its adapter through
     * activity.
     */
    public class AuthActivityMessageObserver implements AuthViewModel.MessageListener {
        public final AuthActivity activity = AuthActivity.this;
    }

    /**
     * Send button of the code input (showCodeInput). The login and register result observers
     * reach the screen through activity.
     */
    public abstract class AuthFormListener implements View.OnClickListener {
        public final AuthActivity activity = AuthActivity.this;
    }

    /**
     * "No code" button of the referral input (showReferralInput).
     */
    public abstract class AuthLinkListener implements View.OnClickListener {
        /**
         * AuthLinkClickConsumer is given this listener in showReferralInput and reaches the screen
         * through this field.
         */
        public final AuthActivity activity = AuthActivity.this;
    }

    /**
     * The second button listener of the referral input (showReferralInput), next to the "no code"
     * AuthLinkListener. Its success consumer (AuthSecondClickConsumer) closes the flow.
     */
    public abstract class AuthSecondListener implements View.OnClickListener {
        /**
         * ReferralCodeClickListener inherits this field, and ReferralCodeHandler uses it to reach
         * the screen.
         */
        public final AuthActivity activity = AuthActivity.this;
    }

    /**
     * Send button of the referral input (showReferralInput): the second listener there, which
     * sends the code.
     */
    public abstract class ReferralCodeClickListener extends AuthSecondListener {
    }

    /**
     * Send button of the phone input (showPhoneInput). The confirmation consumers reach the
     * screen through activity.
     */
    public abstract class AuthSendListener implements View.OnClickListener {
        public final AuthActivity activity = AuthActivity.this;
    }
}
