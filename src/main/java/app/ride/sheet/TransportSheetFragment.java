/*
 * Shows one rental transport in a sheet: its model, number, address, battery and tariff, plus a
 * clock and price for the current booking, trip or waiting period. Arguments from newInstance are
 * copied into a TransportViewModel in onCreate. onCreateView binds the views, fetches the
 * transport when neither booking nor trip is known, and routes to showBooking, showTrip or
 * showWaitingTrip. These pick startFreeCountdown or startPaidTimer, which share the
 * countDownTimer, timer and wakeLock fields, cancel each other's ticker, and report the charge
 * phase to the parent fragment; onAttach requires that parent to implement OnTripProcessListener.
 */
package app.ride.sheet;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.card.MaterialCardView;
import com.vanniktech.emoji.EmojiButton;

import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import rf.poputi.Data.Models.Booking;
import rf.poputi.Data.Models.LoadingReason;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Tariff;
import rf.poputi.Data.Models.Transport;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;
import rf.poputi.Views.Instructions.InstructionsActivity;
import rf.poputi.Views.Support.SupportActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.AppCache;

import app.analytics.AnalyticsEvent;
import app.api.ApiClient;
import app.tariff.sheet.TariffSheetDialog;
import app.ui.DebouncedClickListener;
import app.ui.SingleLiveEvent;
import app.util.UtilsKt;
import app.viewmodel.TransportCallback;
import app.viewmodel.TransportViewModel;
import app.viewmodel.UnlockCallback;

/**
 * TickUiTask reads the public fields timeText, priceText, tariffMode and viewModel directly and
 * calls startPaidTimer from the main thread, so these fields are part of its contract.
 */
public class TransportSheetFragment extends Fragment {

    /**
     * Partial wake lock kept while a countdown or paid timer runs; each start releases the
     * previous lock before taking a new one, and onDestroy releases it.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * Holds the transport being shown and lastTimestamp, the uptime at which paid elapsed time was
     * zero.
     */
    public TransportViewModel viewModel;

    /**
     * Only one ticker runs at a time, because startFreeCountdown and startPaidTimer both cancel
     * these two before starting their own.
     */
    public CountDownTimer countDownTimer;
    public Timer timer;
    public TextView timeText;
    public TextView priceText;
    public TextView streetText;

    public MaterialCardView tariffCard;
    public ImageButton tariffInfoButton;
    public TextView mainText;
    public LinearLayout tariffLinear;
    public TextView tariffPriceText;
    public AppCompatTextView tripStatusText;

    public RecyclerView shortTariffsRecycler;

    public RecyclerView tariffRecycler;
    public View rootView;
    public OnTripProcessListener listener;
    public int position;

    public ImageView transportImage;

    /**
     * Current charge phase. startFreeCountdown and startPaidTimer set it, and TickUiTask reads it
     * to decide whether to subtract free minutes and restart at the minute price.
     */
    public ChargeMode tariffMode = ChargeMode.FREE_BOOKING;

    public boolean rent = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model and its transport survive configuration
        // changes of this fragment.
        viewModel = new ViewModelProvider(this).get(TransportViewModel.class);
        if (getArguments() != null) {
            // The transport from the arguments can later be replaced by onViewStateRestored, or in
            // showTrip by the transport carried in the trip.
            viewModel.transport = getArguments().getParcelable("transport_arg");
            rent = getArguments().getBoolean("rent_arg");
            position = getArguments().getInt("position_arg");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transport_sheet, container, false);

        tariffCard = rootView.findViewById(R.id.cardTariffContainer);

        shortTariffsRecycler = rootView.findViewById(R.id.shortTariffsRv);
        tariffRecycler = rootView.findViewById(R.id.tarifRv);

        timeText = rootView.findViewById(R.id.timeText);
        priceText = rootView.findViewById(R.id.priceText);
        streetText = rootView.findViewById(R.id.streetText);
        tripStatusText = rootView.findViewById(R.id.tripStatusText);
        tariffPriceText = rootView.findViewById(R.id.tariffPriceText);
        mainText = rootView.findViewById(R.id.mainText);
        tariffLinear = rootView.findViewById(R.id.tariffLinear);
        tariffInfoButton = rootView.findViewById(R.id.tarifInfoBtn);
        transportImage = rootView.findViewById(R.id.transportImage);

        TextView transportType = rootView.findViewById(R.id.transportType);
        // requireNonNull throws NullPointerException when the cached transport types lack this
        // type id.
        transportType.setText(Objects.requireNonNull(AppCache.getTransportTypes().get(viewModel.transport.getType_id())).getName());

        TextView numberText = rootView.findViewById(R.id.numberText);
        numberText.setText("№ " + viewModel.transport.getSerial_num());

        // The copy listeners are attached only inside the lookup callback, so copying works once
        // an address has been resolved. The copied text is "address, result", or just result when
        // address is null.
        UtilsKt.lookupAddress(viewModel.transport.getLatitude(), viewModel.transport.getLongitude(), (result, address) -> {
            streetText.setText(result);

            rootView.findViewById(R.id.copyBtn).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    UtilsKt.copyToClipboard((address != null ? address + ", " : "") + result, getResources().getString(R.string.address_copied));
                    rootView.findViewById(R.id.copyBtn).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
            });

            rootView.findViewById(R.id.addressTouchView).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    UtilsKt.copyToClipboard((address != null ? address + ", " : "") + result, getResources().getString(R.string.address_copied));
                    rootView.findViewById(R.id.copyBtn).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
            });
        });

        rootView.findViewById(R.id.beepBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                viewModel.beep();
            }
        });

        // The guards skip observing when the LiveData already has an active observer, so a second
        // observer is not added for the same data.
        if (!viewModel.loading.hasActiveObservers()) {
            viewModel.loading.observe(getViewLifecycleOwner(), new VisibilityObserver(rootView));
        }

        if (!viewModel.loadingReason.hasActiveObservers()) {
            viewModel.loadingReason.observe(getViewLifecycleOwner(), new LoadingReasonObserver(this));
        }

        // A transport is refetched by serial number only when it has neither booking nor trip.
        // TransportCallback is given the view model and transportResult, which
        // TransportResponseObserver observes for this view's lifecycle.
        if (viewModel.transport.getBooking() == null && viewModel.transport.getTrip() == null) {
            String serialNum = viewModel.transport.getSerial_num();
            viewModel.loading.setValue(Boolean.TRUE);
            SingleLiveEvent transportResult = new SingleLiveEvent<>();
            ApiClient.INSTANCE.getTransport(serialNum).enqueue(new TransportCallback(viewModel, transportResult));
            transportResult.observe(getViewLifecycleOwner(), new TransportResponseObserver(this));
        }

        // A booking takes precedence over a trip, and a trip with a waiting record goes to
        // showWaitingTrip. With neither, no timer starts here.
        if (viewModel.transport.getBooking() != null) {
            showBooking(viewModel.transport.getBooking());
        } else if (viewModel.transport.getTrip() != null) {
            if (viewModel.transport.getTrip().getWaiting() == null) {
                showTrip(viewModel.transport.getTrip());
            } else {
                showWaitingTrip(viewModel.transport.getTrip());
            }
        }

        EmojiButton helpBtn = rootView.findViewById(R.id.helpBtn);
        helpBtn.setText(getResources().getText(R.string.support_btn));

        EmojiButton beepBtn = rootView.findViewById(R.id.beepBtn);
        beepBtn.setText(getResources().getText(R.string.beep));

        rootView.findViewById(R.id.helpBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The support screen gets the serial number as the serial_num extra.
                getContext().startActivity(new Intent(getContext(), SupportActivity.class).putExtra("serial_num", viewModel.transport.getSerial_num()));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewModel != null) {
            // Uptime minus lastTimestamp is the paid time to resume from: lastTimestamp 100,000
            // and uptime 160,000 restart paid timing at 60,000 ms. The check needs an earlier
            // Timer and a non-zero timestamp, so a sheet that has only run a free countdown is not
            // restarted here.
            long recoveryStartTime = viewModel.lastTimestamp;
            long offset = SystemClock.uptimeMillis() - recoveryStartTime;
            // Если таймер работал — возобновим
            if (timer != null && viewModel != null && recoveryStartTime != 0 && Math.abs(offset) > 0) {
                startPaidTimer(Math.abs(offset));
            }
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the latest transport and lastTimestamp so onViewStateRestored can put them back
        // into the view model after recreation.
        outState.putParcelable("latest_known_transport", viewModel.transport);
        outState.putLong("time_arg", viewModel.lastTimestamp);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The label depends on whether the model has a lock; it stays as laid out when the model
        // is null.
        Button openLockBtn = view.findViewById(R.id.openLockBtn);
        if (viewModel.transport.getModel() != null) {
            openLockBtn.setText(viewModel.transport.getModel().hasLock() ? R.string.open_lock : R.string.activate_scooter);
        }
        openLockBtn.setOnClickListener(new ActionClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Unlocking acts only during a trip. It shows a loading reason, reports an unlock
                // analytics event, then sends the trip id as a text/plain body with a Bearer
                // token; SubmitResponseObserver handles the result together with the button.
                if (viewModel.transport.getTrip() != null) {
                    boolean hasLock = viewModel.transport.getModel().hasLock();
                    long tripId = viewModel.transport.getTrip().getTrip_id();
                    viewModel.loadingReason.postValue(new LoadingReason(hasLock ? R.string.unlocking_lock : R.string.activating_scooter, true,
                            new int[]{R.string.unlocking_lock_1}));
                    SingleLiveEvent submitResult = new SingleLiveEvent<>();
                    ApiClient apiClient = ApiClient.INSTANCE;
                    apiClient.analytics.reportEvent(AnalyticsEvent.unlock);
                    apiClient.api.unlockTrip(new StringBuilder("Bearer ").append(UtilsKt.getUserToken()).toString(),
                            RequestBody.create(MediaType.parse("text/plain"), String.valueOf(tripId)))
                            .enqueue(new UnlockCallback(viewModel, submitResult));
                    submitResult.observe(getViewLifecycleOwner(), new SubmitResponseObserver(this, openLockBtn));
                }

            }
        });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView and onViewCreated, so the restored transport and timestamp
        // replace the argument values only for later calls such as onResume and the click
        // handlers.
        if (savedInstanceState != null) {
            viewModel.transport = savedInstanceState.getParcelable("latest_known_transport");
            viewModel.lastTimestamp = savedInstanceState.getLong("time_arg", 0);
        }
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Records the booking, tells the parent it started and hides the help and open-lock views,
     * then chooses between free countdown and paid timing.
     */
    public void showBooking(Booking transportBooking) {
        viewModel.transport.setBooking(transportBooking);
        listener.onBookingStarted(transportBooking);
        UtilsKt.collapseView(tariffCard);
        rootView.findViewById(R.id.helpView).setVisibility(View.GONE);
        rootView.findViewById(R.id.openLockBtn).setVisibility(View.GONE);
        bindTransport(viewModel.transport);
        // Remaining free minutes are the free booking minutes less elapsed seconds over 60. With
        // 15 free minutes, 600 s leaves 5, so the countdown runs; 1000 s leaves −1.67, so paid
        // timing starts from 1000 − 900 = 100 s, passed as 100,000 ms.
        float paidMinute = viewModel.transport.getBooking().getTariff().getBooking_free_minutes() - viewModel.transport.getBooking().getTime() / 60f;
        // At exactly zero, the booking goes straight to paid timing at 0 ms.
        if (paidMinute <= 0) {
            float paidSeconds = viewModel.transport.getBooking().getTime() - viewModel.transport.getBooking().getTariff().getBooking_free_minutes() * 60f;
            startPaidTimer((long) (paidSeconds * 1000));
        } else {
            startFreeCountdown();
        }
    }

    /**
     * Clears any booking and notifies the parent. It then switches the layout to trip mode (beep
     * and address hidden, open-lock shown, a 121 dp image) and starts a timer from the trip's free
     * rent minutes.
     */
    public void showTrip(Trip trip) {
        viewModel.transport.setBooking(null);
        listener.onTripStarted(trip);
        // When the trip carries its transport, the nesting is turned round: that transport becomes
        // the view model's transport with the trip attached, and the trip's own transport link is
        // cleared.
        if (trip.getTransport() != null) {
            Transport transport = trip.getTransport();
            trip.setTransport(null);
            transport.setTrip(trip);
            viewModel.transport = transport;
        }
        UtilsKt.collapseView(tariffCard);
        rootView.findViewById(R.id.helpView).setVisibility(View.GONE);
        rootView.findViewById(R.id.beepBtn).setVisibility(View.GONE);
        rootView.findViewById(R.id.openLockBtn).setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) transportImage.getLayoutParams();
        params.height = UtilsKt.dpToPx(121);
        transportImage.setLayoutParams(params);
        rootView.findViewById(R.id.addressTouchView).setVisibility(View.GONE);
        bindTransport(viewModel.transport);
        float paidMinute = viewModel.transport.getTrip().getTariff().getRent_free_minutes() - viewModel.transport.getTrip().getTime() / 60f;
        // Unlike showBooking, the test is strict. At exactly zero remaining minutes, a zero-length
        // countdown starts, and its onFinish starts paid timing at 0.
        if (paidMinute < 0) {
            float paidSeconds = viewModel.transport.getTrip().getTime() - viewModel.transport.getTrip().getTariff().getRent_free_minutes() * 60f;
            startPaidTimer((long) (paidSeconds * 1000));
        } else {
            startFreeCountdown();
        }
    }

    /**
     * Waiting is charged from its first second. Paid timing starts from the waiting time in
     * seconds, and startPaidTimer picks the wait price because the trip has a waiting record.
     */
    public void showWaitingTrip(Trip waitingTrip) {
        viewModel.transport.setTrip(waitingTrip);
        listener.onTripUpdated(waitingTrip);
        UtilsKt.collapseView(tariffCard);
        rootView.findViewById(R.id.helpView).setVisibility(View.GONE);
        rootView.findViewById(R.id.beepBtn).setVisibility(View.GONE);
        rootView.findViewById(R.id.openLockBtn).setVisibility(View.GONE);
        bindTransport(viewModel.transport);
        // The image is shrunk and the address row hidden only while that row is still visible, so
        // repeated waiting updates leave the layout alone.
        if (rootView.findViewById(R.id.addressTouchView).getVisibility() != View.GONE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) transportImage.getLayoutParams();
            params.height = UtilsKt.dpToPx(121);
            transportImage.setLayoutParams(params);
            rootView.findViewById(R.id.addressTouchView).setVisibility(View.GONE);
        }
        startPaidTimer((long) (viewModel.transport.getTrip().getWaiting().getTime() * 1000));
    }

    /**
     * Starts the free-minutes countdown for a booking, or else a trip, after cancelling any
     * ticker; when it runs out it hands over to startPaidTimer(0).
     */
    public void startFreeCountdown() {
        if (countDownTimer != null) countDownTimer.cancel();
        if (timer != null) timer.cancel();

        float freeTimerMinutes = 0;
        float time = 0;
        Tariff tariff = null;
        // With neither booking nor trip, both values stay 0, tariffMode is left unchanged and the
        // countdown below has zero length.
        if (viewModel.transport.getBooking() != null) {
            freeTimerMinutes = viewModel.transport.getBooking().getTariff().getBooking_free_minutes();
            time = viewModel.transport.getBooking().getTime();
            tariffMode = ChargeMode.FREE_BOOKING;
            listener.onTariffCharged(viewModel.transport.getBooking().getTariff(), tariffMode, position);
            tariff = viewModel.transport.getBooking().getTariff();
            bindTariff(tariff, tariffMode);
        } else if (viewModel.transport.getTrip() != null) {
            freeTimerMinutes = viewModel.transport.getTrip().getTariff().getRent_free_minutes();
            time = viewModel.transport.getTrip().getTime();
            tariffMode = ChargeMode.FREE_TRIP;
            listener.onTariffCharged(viewModel.transport.getTrip().getTariff(), tariffMode, position);
            tariff = viewModel.transport.getTrip().getTariff();
            bindTariff(tariff, tariffMode);
        }
        // During free minutes only the remaining time is shown; the price row returns in
        // startPaidTimer.
        priceText.setVisibility(View.GONE);
        timeText.setVisibility(View.VISIBLE);

        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // The lock of the ticker this one replaces is released, so only one is ever held.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app.rental:wakeLock");
        wakeLock.acquire();

        // The length is the free seconds not yet used: 10 free minutes with 130 s elapsed give
        // (600 − 130) × 1000 = 470,000 ms. That is first shown as 07:50 and updated every second.
        countDownTimer = new CountDownTimer((long) ((freeTimerMinutes * 60 - time) * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeText.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                ));
                // The booking keeps the seconds elapsed (setTime takes milliseconds): the free
                // time less what is left.
                if (viewModel.transport.getBooking() != null) {
                    viewModel.transport.getBooking().setTime((long) (viewModel.transport.getBooking().getTariff().getBooking_free_minutes() * 60_000) - millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // Paid time starts at 0 ms. The field is nulled afterwards so later cancels skip
                // the finished countdown.
                startPaidTimer(0);
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    /**
     * startTime is the paid time already elapsed, in milliseconds; the Timer ticker counts up from
     * it.
     */
    public void startPaidTimer(long startTime) {
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // The lock of the ticker this one replaces is released, so only one is ever held.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app.rental:wakeLock");
        wakeLock.acquire();

        // lastTimestamp is the uptime at which paid elapsed time would have been zero. Uptime
        // 500,000 with startTime 100,000 stores 400,000, which onResume subtracts from a later
        // uptime.
        long currentTimeMillis = SystemClock.uptimeMillis() - startTime;
        if (viewModel != null) viewModel.lastTimestamp = currentTimeMillis;

        // Each call creates a fresh Timer below, so the previous one is cancelled here to stop its
        // thread first.
        if (countDownTimer != null) countDownTimer.cancel();
        if (timer != null) timer.cancel();

        timeText.setVisibility(View.VISIBLE);
        priceText.setVisibility(View.VISIBLE);

        priceText.setTextColor(getResources().getColor(R.color.colorAccent));

        // These defaults stay when neither booking nor trip exists: price 0 per 1-minute period,
        // with tariffMode unchanged.
        float periodicity = 1;
        float price = 0;
        float startPrice = 0;
        float period = 1;
        // Branch order matters. A waiting trip is charged at the wait price per minute, then a
        // trip without a booking at its rent tariff, and otherwise the booking at its booking
        // price per minute.
        if (viewModel.transport.getTrip() != null && viewModel.transport.getTrip().getWaiting() != null) {
            // The waiting colour replaces the accent colour set above.
            priceText.setTextColor(Color.parseColor("#FAB51D"));
            price = viewModel.transport.getTrip().getTariff().getWait_price();
            tariffMode = ChargeMode.PAID_WAITING;
            listener.onTariffCharged(viewModel.transport.getTrip().getTariff(), tariffMode, position);
            Tariff tariff = viewModel.transport.getTrip().getTariff();
            bindTariff(tariff, tariffMode);
        } else if (viewModel.transport.getBooking() == null) {
            if (viewModel.transport.getTrip() != null) {
                periodicity = viewModel.transport.getTrip().getTariff().getPeriodicity();
                price = viewModel.transport.getTrip().getTariff().getRent_price();
                startPrice = viewModel.transport.getTrip().getTariff().getStart_price();
                tariffMode = ChargeMode.PAID_TRIP;
                listener.onTariffCharged(viewModel.transport.getTrip().getTariff(), tariffMode, position);
                bindTariff(viewModel.transport.getTrip().getTariff(), tariffMode);

                // With minute pricing, once more than the first period has elapsed, price becomes
                // minute_price and period becomes 1, and one rent_price for the finished first
                // period joins startPrice. Periodicity 10, rent 50, start 20, minute 6 and
                // startTime 720,000 ms (720 s > 600 s) give price 6, period 1, startPrice 70. A
                // periodicity of 1 never switches.
                if (viewModel.transport.getTrip().getTariff().isMinutePriceEnabled()) {
                    price = ((float) startTime / 1000 > periodicity * 60 && periodicity != 1) ? viewModel.transport.getTrip().getTariff().getMinute_price() : price;
                    period = (float) startTime / 1000 > periodicity * 60 && periodicity != 1 ? 1 : periodicity;
                    startPrice = ((float) startTime / 1000 > periodicity * 60 && periodicity != 1) ? startPrice + viewModel.transport.getTrip().getTariff().getRent_price() : startPrice;
                    if ((float) startTime / 1000 > (periodicity * 60) && periodicity != 1) {
                        // Overrides the per-period text that bindTariff wrote just above.
                        tariffPriceText.setText(UtilsKt.formatDecimal(viewModel.transport.getTrip().getTariff().getMinute_price()) + getResources().getString(R.string.currency) + "/1 " + getResources().getString(R.string.minutes_details));
                    }
                } else {
                    // Without minute pricing every period has the tariff's length: 50 per 10
                    // minutes with start 20 charges 20 + 50 = 70 at 7 minutes.
                    period = periodicity;
                }
            }
        } else {
            price = viewModel.transport.getBooking().getTariff().getBooking_price();
            tariffMode = ChargeMode.PAID_BOOKING;
            listener.onTariffCharged(viewModel.transport.getBooking().getTariff(), tariffMode, position);
            Tariff tariff = viewModel.transport.getBooking().getTariff();
            bindTariff(tariff, tariffMode);
        }

        // freeLimit is the first period's length in minutes for minute-priced trips only, else 0.
        // TickUiTask subtracts it in per-minute mode and needs it non-zero to restart into that
        // mode.
        float freeLimit = (viewModel.transport.getTrip() != null && viewModel.transport.getTrip().getTariff() != null && viewModel.transport.getTrip().getTariff().isMinutePriceEnabled()) ? viewModel.transport.getTrip().getTariff().getPeriodicity() : 0;


        // TickTask advances this single element each second and every TickUiTask reads it, so both
        // see one counter.
        long[] currentTimeHolder = {startTime}; // Обёрнутое значение

        timer = new Timer();

        // Delay 0 draws startTime at once, then the ticker repeats every 1000 ms.
        timer.schedule(new TickTask(this, currentTimeHolder, period, freeLimit, price, startPrice), 0, 1000);

    }

    /**
     * Fills the name, type, number, picture, instructions button and battery display from the
     * given transport; each show method calls it.
     */
    public final void bindTransport(Transport transport) {
        TextView transportName = rootView.findViewById(R.id.transportName);
        transportName.setText(transport.getModel().getName());
        TextView transportType = rootView.findViewById(R.id.transportType);
        transportType.setText(Objects.requireNonNull(AppCache.getTransportTypes().get(transport.getType_id())).getName());
        TextView numberText = rootView.findViewById(R.id.numberText);
        // The lock code line is added only during a trip with no booking and a non-null code.
        numberText.setText("№ " + transport.getSerial_num() + ((transport.getCode() != null && transport.getBooking() == null && transport.getTrip() != null) ? ("\n" + getResources().getString(R.string.lock_key) + ": " + transport.getCode()) : ""));

        // Model icons are built on first use and shared through AppCache.
        if (AppCache.modelIcons == null){
            AppCache.modelIcons = new HashMap<>();
            AppCache.initModelIcons();
        }

        Integer modelIconRes = AppCache.modelIcons.get(viewModel.transport.getModel().getModel_id());
        // Models without an icon entry fall back to the bike_render drawable.
        Drawable modelPlaceholder = getResources().getDrawable(
                modelIconRes != null ? modelIconRes : R.drawable.bike_render
        );

        Glide.with(this).load(modelPlaceholder).diskCacheStrategy(DiskCacheStrategy.DATA).into(transportImage);

        rootView.findViewById(R.id.instructionBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                int model_id = transport.getModel().getModel_id();
                // Instructions open only when AppCache has an entry for the model id; otherwise a
                // short toast says there are none.
                if (AppCache.getInstructions().get(model_id) != null) {
                    startActivity(new Intent(getContext(), InstructionsActivity.class).putExtra("ending_tutorial", false).putExtra("model_type", model_id));
                } else {
                    UtilsKt.showShortToast(getResources().getString(R.string.no_instruction));
                }
            }
        });

        // With a voltage value, the percent sets both the number of bars and their colour; without
        // one, a take_me text replaces the battery details.
        if (transport.getVoltage() != null) {
            ((TextView) rootView.findViewById(R.id.batteryKmText)).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.batteryTimeText)).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.batteryKmText)).setText(UtilsKt.formatDecimal(transport.getKilometers()) + " " + getResources().getString(R.string.km));
            ((TextView) rootView.findViewById(R.id.batteryTimeText)).setText(UtilsKt.formatDecimal(transport.getMinutes()) + " " + getResources().getString(R.string.minutes_details));
            k.k.a.a.b batteryDrawable = new k.k.a.a.b(getContext(), R.drawable.ic_battery);
            ((ImageView) rootView.findViewById(R.id.batteryImage)).setImageDrawable(batteryDrawable);
            ((ImageView) rootView.findViewById(R.id.batteryImage)).setVisibility(View.VISIBLE);
            // result is the number of bars out of five, rounded up: 47 gives 5 × 47 / 100 = 2.35,
            // then 3. The first loop then visits keys 5 and 4, and the last loop keys 1 to 3.
            float result = 5 * (float) transport.getVoltage() / 100;
            result = (float) Math.ceil(result);
            for (int j = 5; j > (int) result; j--) {
                if (batteryDrawable.b(String.valueOf(j)) != null) {
                    batteryDrawable.b(String.valueOf(j)).c = Color.parseColor("#00000000");
                    batteryDrawable.b(String.valueOf(j)).u();
                }
            }
            int color = Color.parseColor("#24d055");
            // The bands are 60 and above, 25 to 59, and below 25; the chosen colour goes to the
            // outline key and to the filled bar keys.
            if (transport.getVoltage() >= 60) {
                color = Color.parseColor("#24D055");
            } else if (transport.getVoltage() < 60 && transport.getVoltage() >= 25) {
                color = Color.parseColor("#FAB51D");
            } else if (transport.getVoltage() < 25) {
                color = Color.parseColor("#F93822");
            }
            if (batteryDrawable.b("outline") != null) {
                batteryDrawable.b("outline").c = color;
                batteryDrawable.b("outline").u();
            }
            for (int j = 1; j <= (int) result; j++) {
                if (batteryDrawable.b(String.valueOf(j)) != null) {
                    batteryDrawable.b(String.valueOf(j)).c = color;
                    batteryDrawable.b(String.valueOf(j)).u();
                }
            }
            ((TextView) rootView.findViewById(R.id.percentText)).setText(transport.getVoltage() + "%");
        } else {
            // Without voltage, the percent view shows the take_me text, the battery image is
            // hidden but keeps its space, and linearViews is removed from the layout.
            rootView.findViewById(R.id.percentText).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.batteryImage).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.linearViews).setVisibility(View.GONE);
            ((ImageView) rootView.findViewById(R.id.batteryImage)).setImageDrawable(null);
            ((TextView) rootView.findViewById(R.id.percentText)).setText(getContext().getResources().getString(R.string.take_me));
        }
    }

    /**
     * Packs the transport, rent flag and position under the keys that onCreate reads back.
     */
    public static TransportSheetFragment newInstance(Transport transport, boolean rent, int position) {

        Bundle args = new Bundle();
        args.putParcelable("transport_arg", transport);
        args.putBoolean("rent_arg", rent);
        args.putInt("position_arg", position);

        TransportSheetFragment fragment = new TransportSheetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (!(getParentFragment() instanceof OnTripProcessListener)) {
            throw new RuntimeException("The parent fragment must implement OnTripProcessListener");
        }

        listener = (OnTripProcessListener) getParentFragment();
    }

    @Override
    public void onDestroy() {
        // Both lifecycle ends cancel the tickers so the Timer thread stops posting updates; the
        // wake lock that kept them counting goes with them.
        if (countDownTimer != null) countDownTimer.cancel();
        if (timer != null) timer.cancel();
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        super.onDestroy();
    }

    /**
     * onDetach follows onDestroy; cancelling an already cancelled Timer or CountDownTimer has no
     * further effect.
     */
    @Override
    public void onDetach() {
        if (countDownTimer != null) countDownTimer.cancel();
        if (timer != null) timer.cancel();
        super.onDetach();
    }

    /**
     * Moves the tariff card with the sheet offset. Its top margin is offset × (street text height
     * + 20 dp + 12 dp) + 8 dp, so at density 1 with a 60 px street text, offset 0.5 gives 0.5 × 92
     * + 8 = 54 px.
     */
    public void applySlideOffset(float slideOffset) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tariffCard.getLayoutParams();
        int fullUpperMargin = UtilsKt.dpToPx(8);
        int streetTextHeight = UtilsKt.dpToPx(20);
        int rowHeight = streetText.getHeight() + streetTextHeight;
        float alpha = slideOffset * (rowHeight + UtilsKt.dpToPx(12)) + fullUpperMargin;
        params.topMargin = (int) alpha;
        tariffCard.setLayoutParams(params);

        // At offset 1 the short tariff list is shifted one width to the right while the full list
        // and fakeOldTariff sit in place; at 0 it is the reverse. Negative offsets change only the
        // margin.
        if (slideOffset >= 0) {
            shortTariffsRecycler.setTranslationX(shortTariffsRecycler.getMeasuredWidth() * slideOffset);
            tariffRecycler.setTranslationY(tariffRecycler.getMeasuredHeight() * (1 - slideOffset));
            rootView.findViewById(R.id.fakeOldTariff).setTranslationY(tariffRecycler.getMeasuredHeight() * (1 - slideOffset));
        }
    }

    /**
     * Success passes the finished trip to the parent; any failure shows the response errors in an
     * attention dialog.
     */
    public void onTripResponse(SimpleResponse<Trip> response) {
        if (response.isSuccess()) {
            listener.onTripFinished(response.getData());
        } else {
            UtilsKt.showAttentionDialog(requireContext(), response.getErrors());
        }
    }

    /**
     * The booking's tariff wins over the trip's. The result is null when neither exists or the
     * view model isn't set.
     */
    public Tariff getTariff() {
        if (viewModel != null && viewModel.transport.getBooking() != null) {
            return viewModel.transport.getBooking().getTariff();
        } else if (viewModel != null && viewModel.transport.getTrip() != null) {
            return viewModel.transport.getTrip().getTariff();
        }
        return null;
    }

    /**
     * Charge phases set by startFreeCountdown and startPaidTimer. They are passed to the parent in
     * onTariffCharged, and bindTariff uses them to pick the status text and price label.
     */
    public enum ChargeMode {
        FREE_BOOKING, PAID_BOOKING, PAID_WAITING, FREE_TRIP, PAID_TRIP
    }

    /**
     * The open-lock button's click listener; SubmitResponseObserver and EnableButtonRunnable name
     * it.
     */
    public abstract static class ActionClickListener extends DebouncedClickListener {
    }

    /**
     * Implemented by the parent fragment. This fragment calls onBookingStarted, onTripStarted,
     * onTripUpdated, onTariffCharged, onInfoLayoutMeasured and onTripFinished.
     */
    public interface OnTripProcessListener {
        void onRentRequested(String serial, int tariffId);

        void onTripStarted(Trip trip);

        void onBookingStarted(Booking booking);

        void onBookingEnded(Booking booking);

        void onTripUpdated(Trip trip);

        /**
         * id receives the fragment's position from its arguments.
         */
        void onTariffCharged(Tariff tariff, ChargeMode tariffMode, int id);

        void onRefreshRequested();

        void onInfoLayoutMeasured(int height);

        void onBookRequested(String serial, int tariffId);

        void onTripFinished(Trip trip);
    }

    /**
     * Each call adds a layout listener and restyles the tariff card for the given phase.
     */
    public final void bindTariff(Tariff tariff, ChargeMode tariffMode) {
        RelativeLayout infoLayout = rootView.findViewById(R.id.infoParentLayout);
        // Once infoParentLayout has a measured height, the bottom card's top margin becomes that
        // height less 12 dp (200 px at density 3 gives 200 − 36 = 164 px). The parent is then told
        // the height and the listener removes itself. While the listener field is null, it stays
        // registered and repeats on later layouts.
        infoLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                MaterialCardView parent = rootView.findViewById(R.id.bottomCard);
                ViewGroup.MarginLayoutParams parentParams = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
                if (rootView.findViewById(R.id.infoParentLayout).getMeasuredHeight() > 0) {
                    parentParams.topMargin = (rootView.findViewById(R.id.infoParentLayout).getMeasuredHeight() - UtilsKt.dpToPx(12));
                    parent.setLayoutParams(parentParams);
                    if (listener != null) {
                        listener.onInfoLayoutMeasured(rootView.findViewById(R.id.infoParentLayout).getMeasuredHeight());
                        infoLayout.removeOnLayoutChangeListener(this);
                    }
                }
            }
        });
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        tariffLinear.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(tariff.getColor())));
        tariffInfoButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The tariff dialog is shown through the child fragment manager under this
                // fragment's tag.
                new TariffSheetDialog(tariff).show(getChildFragmentManager(), getTag());
            }
        });

        mainText.setText("\"" + tariff.getName() + "\"");

        tariffLinear.setVisibility(View.VISIBLE);
        tariffInfoButton.setVisibility(View.VISIBLE);
        mainText.setVisibility(View.VISIBLE);
        tripStatusText.setVisibility(View.VISIBLE);

        // Free phases show a zero price per minute. A paid trip shows its rent price per
        // periodicity minutes, while paid booking and waiting show their prices per one minute.
        switch (tariffMode) {
            case FREE_TRIP:
                tripStatusText.setText(R.string.free_trip);
                tariffPriceText.setText("" + 0 + getResources().getString(R.string.currency) + "/1 " + getResources().getString(R.string.minutes_details));
                break;
            case PAID_TRIP:
                tripStatusText.setText(R.string.paid_trip);
                tariffPriceText.setText(UtilsKt.formatDecimal(tariff.getRent_price()) + getResources().getString(R.string.currency) + "/" + UtilsKt.formatDecimal(tariff.getPeriodicity()) + " " + getResources().getString(R.string.minutes_details));
                break;

            case FREE_BOOKING:
                tripStatusText.setText(R.string.free_booking);
                tariffPriceText.setText("" + 0 +
                        getResources().getString(R.string.currency) + "/1 " +
                        getResources().getString(R.string.minutes_details));
                break;
            case PAID_BOOKING:
                tripStatusText.setText(R.string.paid_booking);
                tariffPriceText.setText(UtilsKt.formatDecimal(tariff.getBooking_price()) + getResources().getString(R.string.currency) + "/1 " + getResources().getString(R.string.minutes_details));
                break;
            case PAID_WAITING:
                tripStatusText.setText(R.string.paid_waiting);
                tariffPriceText.setText(UtilsKt.formatDecimal(tariff.getWait_price()) + getResources().getString(R.string.currency) + "/1" + " " + getResources().getString(R.string.minutes_details));
                break;
            default:
                break;
        }
    }
}
