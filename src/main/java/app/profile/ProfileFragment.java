/*
 * Shows the signed-in user's profile: photo, name, phone, bonus figures and a menu of actions.
 * User data comes from an activity-scoped AccountViewModel. onCreateView binds any user the view
 * model already holds and observes userResult, whose handler fills the header and rebuilds the
 * menu. Menu actions and the photo tap start screens for results, and onActivityResult dispatches
 * on request codes 510 (user settings), 571 (bonuses), 110 (card choice) and 505 (photo pick). The
 * host activity must implement TransportCardListener, which is told the photo URL once it loads.
 */
package app.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import app.api.ApiClient;
import app.media.MediaItem;
import app.ui.DebouncedClickListener;
import app.ui.DividerItemDecoration;
import app.ui.SingleLiveEvent;
import app.ui.callbacks.TransportCardListener;
import app.util.UtilsKt;
import app.viewmodel.AccountViewModel;
import app.viewmodel.UserCallback;

import rf.poputi.Data.Models.BankCard;
import rf.poputi.Data.Models.ProfileItem;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.User;
import rf.poputi.R;
import rf.poputi.Views.MediaPickerDialog.MediaPickerActivity;
import rf.poputi.Views.Settings.SettingsActivity;

public class ProfileFragment extends Fragment {
    public RecyclerView recyclerView;
    /**
     * Backing list handed to ProfileAdapter; rebuildProfileItems clears and refills it in place.
     */
    public ArrayList<ProfileItem> profileItems;
    public ProfileAdapter adapter;

    public ImageView userImage;
    public TextView bonusUnlockText, bonusMoneyText, bonusDiscountText;
    public TextView userNameText, userPhoneText;

    /**
     * Taken from the activity's ViewModelProvider, so it is shared with other fragments of the
     * same activity and outlives this fragment's view.
     */
    public AccountViewModel viewModel;

    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    public TransportCardListener mapListener;

    public ProfileFragment() {
        profileItems = new ArrayList<>();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 510 comes from the user settings screen. Its returned user updates the header and
        // is posted to userResult, whose observer binds it again and rebuilds the menu.
        if (requestCode == 510 && resultCode == Activity.RESULT_OK) {
            User user = data.getParcelableExtra("user");

            if (user != null) {
                bindUser(user);
                viewModel.userResult.postValue(new SimpleResponse<>(user));
            }
        }

        // Bonus changes can alter balance and discount, so the profile is requested again through
        // the view model.
        if (requestCode == 571) {
            viewModel.fetchUserProfile();
        }

        // Code 110 comes from the card list. Null data or a missing extra sets the active card to
        // null. The menu is rebuilt so the card row shows the new last four digits and icon.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            BankCard ref = null;
            if (data != null) {
                ref = data.getParcelableExtra("card_choosed");
            }

            if (viewModel.getUser() != null) {
                viewModel.getUser().setActive_card(ref);
                rebuildProfileItems(viewModel.getUser());
            }
        }

        // Code 505 comes from the media picker, which was opened with a limit of one photo. Only
        // the first returned item's URL is sent.
        if (requestCode == 505 && resultCode == Activity.RESULT_OK && data != null && data.<MediaItem>getParcelableArrayListExtra("attaches_return") != null && data.getParcelableArrayListExtra("attaches_return").size() != 0) {
            AccountViewModel model = viewModel;
            String url = ((MediaItem) data.getParcelableArrayListExtra("attaches_return").get(0)).url;
            model.loading.setValue(Boolean.TRUE);
            SingleLiveEvent event = new SingleLiveEvent<>();
            // only the photo is sent, the other profile fields stay unchanged
            ApiClient.INSTANCE.updateUser(null, null, null, null, null, null, url, null, null).enqueue(new UserCallback(model, event));
            // The fragment itself is the lifecycle owner here, not its view. On success only the
            // header is rebound; the menu is not rebuilt.
            event.observe(this, new UserInfoResponseHandler(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Activity scope needs a non-null getActivity(); onCreate runs after onAttach, so the
        // fragment has an activity at this point.
        viewModel = new ViewModelProvider(getActivity()).get(AccountViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        recyclerView = view.findViewById(R.id.rv);

        userImage = view.findViewById(R.id.userImage);

        bonusUnlockText = view.findViewById(R.id.bonusUnlockValueText);
        bonusMoneyText = view.findViewById(R.id.bonusMoneyValueText);
        bonusDiscountText = view.findViewById(R.id.bonusDiscountValueText);

        userNameText = view.findViewById(R.id.userName);
        userPhoneText = view.findViewById(R.id.userPhoneNumber);

        // A user the shared view model already holds is shown at once; the menu is filled only
        // when userResult delivers a value.
        if (viewModel.getUser() != null) {
            bindUser(viewModel.getUser());
        }

        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.divider);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(divider);
        recyclerView.addItemDecoration(itemDecoration);

        view.findViewById(R.id.settingsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });

        // Tied to the view lifecycle because the handler writes into this view's widgets.
        viewModel.userResult.observe(getViewLifecycleOwner(), new UserResponseHandler(this));
        return view;
    }

    /**
     * Rebuilds the five-row menu from scratch and installs a new adapter each time. A null user
     * returns early after clearing, leaving the previous adapter, which holds the same now-empty
     * list.
     */
    public void rebuildProfileItems(User user) {
        profileItems.clear();
        if (user == null) return;

        Drawable cardIco = null;
        if (user.getActive_card() != null) {
            // Card type is matched after lowercasing, so "VISA" and "Visa" both pick the Visa
            // icon. Any other type leaves cardIco null, and the adapter then hides the icon
            // container.
            switch (user.getActive_card().getType().toLowerCase()) {
                case "visa":
                    cardIco = getResources().getDrawable(R.drawable.ic_visa_back);
                    break;
                case "mastercard":
                    cardIco = getResources().getDrawable(R.drawable.ic_master_back);
                    break;
                case "mir":
                    cardIco = getResources().getDrawable(R.drawable.ic_mir_back);
                    break;
            }
        }

        profileItems.add(new ProfileItem(getResources().getString(R.string.profile_info), null, new ProfileInfoClickListener(this), null));
        // Subtitle is the active card's last four digits, or null when no card is active.
        profileItems.add(new ProfileItem(getResources().getString(R.string.bank_card), user.getActive_card() != null ? user.getActive_card().getLast_four() : null, new BankCardsClickListener(this), cardIco));
        profileItems.add(new ProfileItem(getResources().getString(R.string.bonuses), null, new BonusesClickListener(this), null));
        profileItems.add(new ProfileItem(getResources().getString(R.string.about), null, new AboutClickListener(this), null));
        // Only this row passes the extra true argument; the adapter draws rows whose isCritical()
        // is true in the accent colour.
        profileItems.add(new ProfileItem(getResources().getString(R.string.exit), null, new ExitClickListener(this), null, true));

        adapter = new ProfileAdapter(profileItems, getActivity());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fills the header from a user. Glide loads the photo cropped to a circle, with a placeholder
     * while loading, and caches the source data on disk. The name line is hidden when both names
     * are missing.
     */
    public final void bindUser(User user) {
        RequestBuilder request = Glide.with(this)
                .load(user.getPhoto())
                .placeholder(R.drawable.ic_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.DATA).circleCrop();

        // Both callbacks return false, so Glide still shows the loaded image or handles the
        // failure itself. On success the host is told the photo URL, but only while attached.
        request.listener(new RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                if (mapListener != null) {
                    mapListener.showStatus(user.getPhoto());
                }
                return false;
            }
        });
        request.into(userImage);

        // A photo tap opens the picker with zero current photos and a limit of one; the choice
        // returns under code 505.
        userImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                startActivityForResult(new Intent(getActivity(), MediaPickerActivity.class).putExtra("cur_photos", 0).putExtra("max_photos", 1), 505);
            }
        });

        // The space is added only after a present name. Example: name "Ann" with no surname gives
        // "Ann ", trimmed to "Ann". Both missing gives "", which hides the view.
        String fullName = "";

        fullName += user.getName() == null ? "" : user.getName() + " ";
        fullName += user.getSurname() == null ? "" : user.getSurname();

        userNameText.setText(fullName.trim());
        userNameText.setVisibility(fullName.trim().equals("") ? View.GONE : View.VISIBLE);
        userPhoneText.setText(PhoneNumberUtils.formatNumber(user.getPhone(), null));

        bonusUnlockText.setText(String.valueOf(user.getUnlocks()));
        bonusMoneyText.setText(UtilsKt.formatDecimal(user.getBalance()));
        bonusDiscountText.setText(UtilsKt.formatDecimal(user.getDiscount()) + "%");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement TransportCardListener makes the attach throw at once.
        if (context instanceof TransportCardListener) {
            mapListener = (TransportCardListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMapInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the reference cleared, the Glide callback does not call into a detached host.
        mapListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
