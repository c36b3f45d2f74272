/*
 * Full-window onboarding dialog shown over MainActivity. It holds a five-page pager with
 * non-clickable dots and a button that starts AuthActivity for a result with request code 7. When
 * AuthActivity ends with result 105, which AuthSuccessResultConsumer and RegisterResultConsumer
 * set on success, the host registers the device and the dialog dismisses itself. The window is
 * transparent and undimmed, forwards its touches to the host activity and consumes every key, so
 * Back finishes the activity rather than closing only the dialog.
 */
package app.auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;

import app.ui.DebouncedClickListener;
import rf.poputi.App;
import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity;
import rf.poputi.Views.Main.MainActivity;

public class AuthDialogFragment extends DialogFragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match: 7 is the request code used by the auth button below, and 105 is
        // the success result set by the auth result observers. The host must be a MainActivity, or
        // the cast fails.
        if (requestCode == 7 && resultCode == 105) {
            ((MainActivity) getActivity()).logDeviceInfoAndRegister();
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A normal style, so the look comes from RevealAlertDialogStyle.
        setStyle(STYLE_NORMAL, R.style.RevealAlertDialogStyle);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View inflate = View.inflate(getActivity(), R.layout.dialog_auth, null);
        DotsIndicator dotsIndicator = inflate.findViewById(R.id.dots_indicator);
        ViewPager viewPager = inflate.findViewById(R.id.authPager);
        ArrayList<AuthPage> arrayList = new ArrayList<>();
        // The first page uses the constructor without a tint color. The other four tint the mini
        // logo with colorAccent.
        arrayList.add(new AuthPage(getResources().getString(R.string.first_auth_main), getResources().getString(R.string.first_auth_secondary), R.drawable.ic_test_render));
        arrayList.add(new AuthPage(getResources().getString(R.string.second_auth_main), getResources().getString(R.string.second_auth_secondary), R.drawable.ic_logo_mini, getResources().getColor(R.color.colorAccent)));
        arrayList.add(new AuthPage(getResources().getString(R.string.third_auth_main), getResources().getString(R.string.third_auth_secondary), R.drawable.ic_logo_mini, getResources().getColor(R.color.colorAccent)));
        arrayList.add(new AuthPage(getResources().getString(R.string.forth_auth_main), getResources().getString(R.string.forth_auth_secondary), R.drawable.ic_logo_mini, getResources().getColor(R.color.colorAccent)));
        arrayList.add(new AuthPage(getResources().getString(R.string.fifth_auth_main), getResources().getString(R.string.fifth_auth_secondary), R.drawable.ic_logo_mini, getResources().getColor(R.color.colorAccent)));
        viewPager.setAdapter(new AuthPagerAdapter(getActivity(), arrayList));
        dotsIndicator.setViewPager(viewPager);
        // The dots only show the current page; tapping them does not change it.
        dotsIndicator.setDotsClickable(false);
        inflate.findViewById(R.id.authBtn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Starting from the host activity comes first. If the fragment has no activity,
                // the fallback starts AuthActivity from the fragment itself with the same request
                // code 7.
                if (AuthDialogFragment.this.getActivity() != null) {
                    AuthDialogFragment.this.getActivity().startActivityForResult(new Intent(App.instance, AuthActivity.class), 7);
                } else {
                    AuthDialogFragment.this.startActivityForResult(new Intent(App.instance, AuthActivity.class), 7);
                }
            }
        });
        // FEATURE_NO_TITLE must be requested before the dialog's content is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background. Clearing FLAG_DIM_BEHIND keeps the activity behind
        // undimmed.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A detached fragment has no activity to forward the event to.
                if (AuthDialogFragment.this.getActivity() == null) {
                    return false;
                }
                // Returning false after forwarding leaves the event unconsumed, so the same touch
                // reaches the host activity and is not consumed by this listener.
                AuthDialogFragment.this.getActivity().dispatchTouchEvent(motionEvent);
                return false;
            }
        });
        // Every key is consumed. Back finishes the host activity rather than just closing the
        // dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Non-Back keys, and Back while detached, are consumed and ignored.
                if (keyCode != KeyEvent.KEYCODE_BACK || AuthDialogFragment.this.getActivity() == null) {
                    return true;
                }
                AuthDialogFragment.this.getActivity().finish();
                return true;
            }
        });
        return inflate;
    }
}
