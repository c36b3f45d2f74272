/*
 * Bottom sheet dialog that shows one transport. onCreate puts the transport from the arguments
 * into the view model; onCreateDialog then reads it throughout to inflate the layout, fill in
 * type, number, street, name, icon and battery, and wire the beep, copy-address and instruction
 * buttons. The model's tariffs feed two views: a short horizontal list shown while collapsed, and
 * a stacked carousel that the onSlide callback brings in as the sheet expands. A carousel info
 * click casts the listener to PageListenerAdapter, unlocks a trip through that page's fragment,
 * and then dismisses this dialog.
 */
package app.ride.sheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;
import com.littlemango.stacklayoutmanager.StackLayoutManager;

import java.util.HashMap;
import java.util.Objects;

import rf.poputi.App;
import rf.poputi.Data.Models.Tariff;
import rf.poputi.R;
import rf.poputi.Views.Instructions.InstructionsActivity;

import app.AppCache;
import app.ui.DebouncedClickListener;
import app.ui.FirstItemOffsetDecoration;
import app.viewmodel.TransportViewModel;
import app.map.ui.MapFragment;
import app.transport.sheet.PageListenerAdapter;
import app.transport.sheet.TransportTripObserver;
import tariff.carousel.stack.ScaleTransformer;
import tariff.carousel.stack.StackItemTransformer;
import app.tariff.sheet.TariffSheetDialog;

import app.util.UtilsKt;

/**
 * The fields are public and are filled in onCreateDialog, so the view references and behavior are
 * null until the dialog is built.
 */
public class TransportSheet extends BottomSheetDialogFragment {

    /**
     * Empty marker type; it is checked for null and then cast to PageListenerAdapter in the
     * carousel info click, which throws ClassCastException for any other implementation.
     */
    public static interface Listener {}

    /**
     * Stays null unless the caller sets it; while it is null, a short-list info click does not
     * expand the sheet, and a carousel info click neither unlocks nor dismisses.
     */
    public Listener listener;
    public TransportViewModel viewModel;
    /**
     * Assigned near the end of onCreateDialog and read by the short list's info click to expand
     * the sheet.
     */
    public BottomSheetBehavior behavior;

    public RecyclerView shortTariffsRecycler;
    public MaterialCardView cardContainer;
    public TextView streetText;
    public RecyclerView tariffRecycler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is scoped to this fragment; its transport must be set before onCreateDialog,
        // which dereferences it without a null check.
        viewModel = new ViewModelProvider(this).get(TransportViewModel.class);
        if (getArguments() != null) {
            // Without arguments, the transport keeps whatever value the model already held.
            viewModel.transport = getArguments().getParcelable("transport_arg");
        }
    }

    @SuppressLint({"UseRequireInsteadOfGet", "SetTextI18n"})
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The superclass creates a BottomSheetDialog, so the cast holds; the layout becomes the
        // dialog's content here instead of being returned from onCreateView.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.fragment_transport_sheet, null);
        dialog.setContentView(view);
        setCancelable(true);

        cardContainer = view.findViewById(R.id.cardTariffContainer);
        shortTariffsRecycler = view.findViewById(R.id.shortTariffsRv);
        tariffRecycler = view.findViewById(R.id.tarifRv);

        TextView timeText = view.findViewById(R.id.timeText);
        TextView priceText = view.findViewById(R.id.priceText);
        streetText = view.findViewById(R.id.streetText);
        TextView typeText = view.findViewById(R.id.transportType);
        // requireNonNull throws NullPointerException when the cached type map has no entry for
        // this type id, so the dialog cannot be built for an unknown type.
        typeText.setText(Objects.requireNonNull(AppCache.getTransportTypes().get(viewModel.transport.getType_id())).getName());
        TextView numberText = view.findViewById(R.id.numberText);
        numberText.setText("№ " + viewModel.transport.getSerial_num());

        // The street text and the copy button are set up only when the lookup calls back; until
        // then the copy button has no listener, and a tap on it does nothing.
        UtilsKt.lookupAddress(viewModel.transport.getLatitude(), viewModel.transport.getLongitude(), new App.Callback() {
            @Override
            public void onResult(String street, String address) {
                streetText.setText(street);
                view.findViewById(R.id.copyBtn).setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        // The copied text joins address and street with a comma, e.g. address A
                        // and street B give "A, B"; when the address is null, the street alone is
                        // copied.
                        UtilsKt.copyToClipboard(address != null ? address + ", " + street : street, getResources().getString(R.string.address_copied));
                        // Here view is the clicked copy button, and findViewById on a view returns
                        // that view itself when its id matches, so the haptic feedback plays on
                        // the button.
                        view.findViewById(R.id.copyBtn).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                });
            }
        });

        View beepBtn = view.findViewById(R.id.beepBtn);
        beepBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                viewModel.beep();
            }
        });
        TextView transportName = view.findViewById(R.id.transportName);
        transportName.setText(viewModel.transport.getModel().getName());
        ImageView transportImage = view.findViewById(R.id.transportImage);
        // The icon map is built lazily the first time a sheet needs it; the check is only for
        // null, so a map that already exists is never refilled here.
        if (AppCache.modelIcons == null) {
            AppCache.modelIcons = new HashMap<>();
            AppCache.initModelIcons();
        }
        Integer transportRes = AppCache.modelIcons.get(viewModel.transport.getModel().getModel_id());
        // Models missing from the map fall back to bike_render.
        Drawable modelIcon = getResources().getDrawable(transportRes != null ? transportRes : R.drawable.bike_render);
        Glide.with(this).load(modelIcon)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(transportImage);

        view.findViewById(R.id.instructionBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The model id, not the transport type id, is the key for the instruction lookup
                // and is sent as the model_type extra; with no instruction for it, a toast is
                // shown instead of opening the activity.
                int type = viewModel.transport.getModel().getModel_id();
                if (AppCache.getInstructions().get(type) != null) {
                    startActivity(new Intent(getContext(), InstructionsActivity.class)
                            .putExtra("ending_tutorial", false)
                            .putExtra("model_type", type));
                } else {
                    UtilsKt.showShortToast(getResources().getString(R.string.no_instruction));
                }
            }
        });
        TextView percentBtn = view.findViewById(R.id.percentText);
        // A non-null voltage drives the battery row; with none, the else branch hides the battery
        // and shows the take_me text in the percent field.
        if (viewModel.transport.getVoltage() != null) {
            TextView batteryKmText = view.findViewById(R.id.batteryKmText);
            batteryKmText.setText(UtilsKt.formatDecimal(viewModel.transport.getKilometers()) + " " + getResources().getString(R.string.km));
            TextView batteryTimeText = view.findViewById(R.id.batteryTimeText);
            batteryTimeText.setText(UtilsKt.formatDecimal(viewModel.transport.getMinutes()) + " " + getResources().getString(R.string.minutes_details));

            // Built from ic_battery and set on batteryImage before the loops below change it, so
            // their changes show on the displayed image.
            k.k.a.a.b batteryDrawable = new k.k.a.a.b(getContext(), R.drawable.ic_battery);
            ImageView batteryImage = view.findViewById(R.id.batteryImage);
            batteryImage.setImageDrawable(batteryDrawable);
            float progress = (float) viewModel.transport.getVoltage();
            int maxLevel = 5;
            // Voltage maps to 0 to 5 levels, rounded up: 47 gives 47 × 5 / 100 = 2.35, so level 3;
            // 1 gives 0.05, so level 1; 0 gives level 0.
            int currentLevel = (int) Math.ceil(progress * maxLevel / 100f);

            // Hide the battery segments above the current charge level
            for (int i = maxLevel; i > currentLevel; i--) {
                // Levels are looked up by their number as a string, counting down from 5; at level
                // 3 this runs for 5 and 4, and a lookup that returns null is skipped.
                if (batteryDrawable.b(String.valueOf(i)) != null) {
                    k.k.a.a.c.c layer = batteryDrawable.b(String.valueOf(i));
                    layer.c = Color.parseColor("#00000000");
                    layer.u();
                }
            }
            // The three branches cover every voltage, so this starting value is always replaced:
            // 60 and up, 25 to 59, and below 25 each pick their own colour, and 47 takes the
            // middle one.
            int layerColor = Color.parseColor("#24d055");
            if (viewModel.transport.getVoltage() >= 60) {
                layerColor = Color.parseColor("#24D055");
            } else if (viewModel.transport.getVoltage() < 60 && viewModel.transport.getVoltage() >= 25) {
                layerColor = Color.parseColor("#FAB51D");
            } else if (viewModel.transport.getVoltage() < 25) {
                layerColor = Color.parseColor("#F93822");
            }
            // The outline gets the same colour as the filled levels, so it also shows the charge
            // band.
            if (batteryDrawable.b("outline") != null) {
                k.k.a.a.c.c layer = batteryDrawable.b("outline");
                layer.c = layerColor;
                layer.u();
            }

            // Levels 1 through currentLevel get that colour; at level 0 this loop does not run,
            // and only the outline is coloured.
            for (int i = 1; i <= currentLevel; i++) {
                if (batteryDrawable.b(String.valueOf(i)) != null) {
                    k.k.a.a.c.c layer = batteryDrawable.b(String.valueOf(i));
                    layer.c = layerColor;
                    layer.u();
                }
            }
            // The raw voltage value is shown with a percent sign, not the rounded level.
            percentBtn.setText(viewModel.transport.getVoltage() + "%");
        } else {
            // percentText stays visible to hold the take_me text; batteryImage is INVISIBLE and
            // keeps its space, while linearViews is GONE and gives its space up.
            view.findViewById(R.id.percentText).setVisibility(View.VISIBLE);
            view.findViewById(R.id.batteryImage).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.linearViews).setVisibility(View.GONE);
            ImageView batteryImage = view.findViewById(R.id.batteryImage);
            batteryImage.setImageDrawable(null);
            percentBtn.setText(getContext().getResources().getString(R.string.take_me));
        }
        shortTariffsRecycler.addItemDecoration(new FirstItemOffsetDecoration(UtilsKt.dpToPx(12.0F)));
        // Both tariff views get the same array from the model.
        shortTariffsRecycler.setAdapter(new ShortTariffAdapter(viewModel.transport.getModel().getTariffs(), getContext()));
        ((ShortTariffAdapter) shortTariffsRecycler.getAdapter()).listener = new TariffPagerAdapter.TariffListener() {
            @Override
            public void onInfoClick(Tariff tariff) {
                if (listener != null) {
                    // behavior is assigned later in this method, but clicks only arrive once the
                    // built dialog is shown, by which point it is set.
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onBookClick(int index) {
                tariffRecycler.smoothScrollToPosition(index);
            }

            @Override
            public void onTariffClick(Tariff tariff) {
                TariffSheetDialog sheetDialog = new TariffSheetDialog(tariff);
                sheetDialog.show(getChildFragmentManager(), getTag());
            }
        };

        // The layout manager is set before the adapter, in the same order
        // TransportResponseObserver uses.
        StackLayoutManager stackLayoutManager = new StackLayoutManager(StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT, 5,
                ScaleTransformer.class, StackItemTransformer.class);
        int globalOffset = UtilsKt.dpToPx(29.0F);
        stackLayoutManager.setItemOffset(globalOffset);
        tariffRecycler.setLayoutManager(stackLayoutManager);

        // The third argument is fixed to true here, where TransportResponseObserver passes the
        // sheet's rent flag.
        TariffPagerAdapter pagerAdapter = new TariffPagerAdapter(viewModel.transport.getModel().getTariffs(), getContext(), true);
        pagerAdapter.listener = new TariffPagerAdapter.TariffListener() {
            @Override
            public void onInfoClick(Tariff tariff) {
                if (listener != null) {
                    // The serial number is what gets sent to unlockTrip as the QR code.
                    String qr_code = viewModel.transport.getSerial_num();
                    int tariff_id = tariff.getTariff_id();
                    PageListenerAdapter pageListener = (PageListenerAdapter) listener;
                    // getParentFragment is cast to MapFragment, so a parent of another type throws
                    // ClassCastException; a null parent or a missing user location shows the
                    // coordinates toast instead.
                    if ((MapFragment) pageListener.fragment.getParentFragment() != null
                            && ((MapFragment) pageListener.fragment.getParentFragment()).getUserLatLng() != null) {
                        app.transport.sheet.TransportSheetFragment rideFragment = pageListener.fragment;
                        // The trip request is observed with the page fragment's view lifecycle
                        // owner, not this dialog's, so the TransportTripObserver keeps receiving
                        // after dismiss() below.
                        rideFragment.viewModel.unlockTrip(qr_code, tariff_id, ((MapFragment) rideFragment.getParentFragment()).getUserLatLng())
                                .observe(pageListener.fragment.getViewLifecycleOwner(), new TransportTripObserver(pageListener));
                    } else {
                        UtilsKt.showShortToast(App.instance.getString(R.string.cant_get_coordinates));
                    }
                    // The dialog is dismissed whether the unlock was requested or the toast was
                    // shown, but not when listener is null.
                    dismiss();
                }
            }

            @Override
            public void onBookClick(int index) {
                tariffRecycler.smoothScrollToPosition(index);
            }

            @Override
            public void onTariffClick(Tariff tariff) {
                TariffSheetDialog sheetDialog = new TariffSheetDialog(tariff);
                sheetDialog.show(getChildFragmentManager(), getTag());
            }
        };

        tariffRecycler.setAdapter(pagerAdapter);

        // The content view's parent is the sheet container that BottomSheetBehavior.from works on;
        // with a 290 dp peek height and the collapsed state, the sheet opens showing the short
        // list.
        behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight(UtilsKt.dpToPx(290.0F));
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Move the tariff card down below the street text as the sheet expands
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) cardContainer.getLayoutParams();
                int rootStartMargin = UtilsKt.dpToPx(20.0F);
                int streetMargin = rootStartMargin + streetText.getHeight();
                int startMargin = UtilsKt.dpToPx(8.0F);
                int endMargin = streetMargin + UtilsKt.dpToPx(12.0F);
                // If dpToPx returned dp unchanged and the street text were 40 px high,
                // streetMargin would be 60 and endMargin 72, so topMargin is 8 at offset 0, 44 at
                // 0.5 and 80 at 1; the full span adds endMargin on top of startMargin.
                margin.topMargin = (int) (startMargin + (endMargin) * slideOffset);
                cardContainer.setLayoutParams(margin);

                // The margin is updated before this check, so offsets below 0, between collapsed
                // and hidden, shrink it, e.g. -0.5 gives 8 - 36 = -28; the translations below only
                // run from 0 to 1.
                if (slideOffset < 0) {
                    return;
                }
                // At offset 0 the short list sits in place and the carousel is pushed down by its
                // full height; at 1 the short list is moved right by its width and the carousel is
                // in place; at 0.5 both are halfway.
                shortTariffsRecycler.setTranslationX(shortTariffsRecycler.getMeasuredWidth() * slideOffset);
                tariffRecycler.setTranslationY(tariffRecycler.getMeasuredHeight() * (1 - slideOffset));
                // fakeOldTariff moves with the carousel, using the carousel's height rather than
                // its own.
                view.findViewById(R.id.fakeOldTariff).setTranslationY(tariffRecycler.getMeasuredHeight() * (1 - slideOffset));
            }
        });

        return dialog;
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetEstimate;
    }
}
