/*
 * Measures the soft keyboard's height with an invisible popup and shows or hides the add-card
 * label to match. The popup is zero pixels wide, as tall as the screen, and resizes for the
 * keyboard, so after each layout the gap between the screen bottom and its visible frame is the
 * keyboard height. That height is saved per orientation and passed to updateCardVisibility, which
 * shows the label only while the keyboard is at most 8 dp tall. The label is reached through
 * listener, which must be an AddBankCardActivity; with no listener set, nothing changes.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.util.UtilsKt;
import rf.poputi.R;
import rf.poputi.Views.BankCards.AddBankCardActivity;

public class KeyboardAwarePopupWindow extends PopupWindow {

    /**
     * These hold the last non-zero keyboard height seen in each orientation; a closed keyboard
     * leaves them as they were.
     */
    public int portraitKeyboardHeight;
    public int landscapeKeyboardHeight;
    public PopupListener listener;
    public View rootView;
    public View contentView;
    public Activity activity;

    public KeyboardAwarePopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_window ,null, false);
        setContentView(contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        rootView = activity.findViewById(android.R.id.content);

        // Zero width keeps the popup from covering content, while full height lets its visible
        // frame follow the keyboard.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (contentView != null){
                            Point screenSize = new Point();
                            activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

                            Rect rect = new Rect();
                            contentView.getWindowVisibleDisplayFrame(rect);

                            int orientation = activity.getResources().getConfiguration().orientation;
                            int keyboardHeight;
                            // For example, a 1920 px tall screen whose visible frame ends at 1200
                            // gives a keyboard height of 720 px.
                            keyboardHeight = screenSize.y - rect.bottom;
                            // A zero height still goes to updateCardVisibility, so the label
                            // reappears when the keyboard closes.
                            if(keyboardHeight == 0) keyboardHeight = 0;
                            else if(orientation == Configuration.ORIENTATION_PORTRAIT) portraitKeyboardHeight = keyboardHeight;
                            else landscapeKeyboardHeight = keyboardHeight;

                            updateCardVisibility(keyboardHeight, orientation);
                        }
                    }
                });
    }

    // Shows the add-card label only while the keyboard is (almost) hidden
    public final void updateCardVisibility(int keyboardHeight, int orientation){
        if (listener != null){
            // The listener is cast, so any PopupListener that is not an AddBankCardActivity throws
            // ClassCastException.
            AddBankCardActivity cardActivity = (AddBankCardActivity) listener;
            cardActivity.findViewById(R.id.addCardTv)
                    .setVisibility(keyboardHeight <= UtilsKt.dpToPx(8.0F) ? View.VISIBLE : View.GONE);
        }
    }
}
