/*
 * Builds the verification screen from a loaded response. It adds one styled button per
 * verification type still open to the user and one per city, each with a debounced click listener
 * that carries the chosen item forward. On an empty chat it also queues a greeting and a status
 * message through VerificationDelayedMessageTask, starting 500 ms later. The status message
 * carries a VerificationReadyListener that sets up the send button. A failed response only shows
 * its errors as a short toast.
 */
package app.verification;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.lifecycle.Observer;

import java.util.ArrayList;

import app.util.UtilsKt;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Data.Models.City;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Verification;
import rf.poputi.Data.Models.VerificationWrapper;
import rf.poputi.R;
import rf.poputi.Views.Verification.VerificationActivity;

public final class VerificationLoadTypesListener implements Observer {
    public final VerificationActivity activity;

    public VerificationLoadTypesListener(VerificationActivity verificationActivity) {
        this.activity = verificationActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        SimpleResponse response = (SimpleResponse) obj;
        if (response.isSuccess()) {
            // verification types that are still being checked
            ArrayList list = new ArrayList<>();
            for (Verification verification : ((VerificationWrapper) response.getData()).getTypes()) {
                // A type gets a button only when it is neither processing nor done, so types in
                // progress or finished can't be picked.
                if (!verification.isProcessing() && !verification.isDone()) {
                    ContextThemeWrapper themeWrapper = new ContextThemeWrapper(activity, R.style.ButtonBarCustom);
                    Button button = new Button(themeWrapper, null, R.style.ButtonBarCustom);
                    button.setText(verification.getName());
                    button.setOnClickListener(new VerificationTypeClickListener(activity, button, verification));
                    button.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.colorAccent)));
                    button.setAllCaps(false);
                    button.setTextColor(activity.getResources().getColor(R.color.colorBackground));
                    // The view is added before its layout params are read, because addView
                    // supplies the container's default params; read earlier they would be null.
                    // The cast holds only if that container is a LinearLayout.
                    activity.typesContainer.addView(button);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
                    layoutParams.bottomMargin = UtilsKt.dpToPx(18.0F);
                    layoutParams.height = UtilsKt.dpToPx(36.0F);
                    // A weight of 1 makes the buttons share the container's leftover space equally
                    // along its orientation.
                    layoutParams.weight = 1.0F;
                    button.setLayoutParams(layoutParams);
                }
                // This is checked separately from the button test. A processing type gets no
                // button but is listed; a done type gets neither.
                if (verification.isProcessing()) {
                    list.add(verification);
                }
            }
            for (City city : ((VerificationWrapper) response.getData()).getCities()) {
                ContextThemeWrapper themeWrapper = new ContextThemeWrapper(activity, R.style.ButtonBarCustom);
                Button button = new Button(themeWrapper, null, R.style.ButtonBarCustom);
                button.setText(city.getName());
                button.setOnClickListener(new VerificationCityClickListener(activity, button, city));
                button.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.colorAccent)));
                button.setAllCaps(false);
                button.setTextColor(activity.getResources().getColor(R.color.colorBackground));
                activity.citiesContainer.addView(button);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
                layoutParams.bottomMargin = UtilsKt.dpToPx(18.0F);
                layoutParams.height = UtilsKt.dpToPx(36.0F);
                layoutParams.weight = 1.0F;
                button.setLayoutParams(layoutParams);
            }
            // The greeting is queued only on an empty chat. A response arriving when messages
            // already exist still adds buttons but queues no greeting.
            if (activity.viewModel.messages.size() == 0) {
                // Falls back to the verification_friend text when the launching intent has no
                // "name" extra.
                StringBuilder builder = new StringBuilder()
                        .append(activity.getResources().getString(R.string.verification_hello))
                        .append(activity.getIntent().getStringExtra("name") == null
                        ? activity.getResources().getString(R.string.verification_friend)
                        : activity.getIntent().getStringExtra("name"));
                Resources resources;
                int messageId;
                // The verification_complete text is used only when nothing is processing and no
                // type button was added; otherwise verification_message_1 is used.
                if (list.size() == 0 && activity.typesContainer.getChildCount() == 0) {
                    resources = activity.getResources();
                    messageId = R.string.verification_complete;
                } else {
                    resources = activity.getResources();
                    messageId = R.string.verification_message_1;
                }
                String greeting = builder.append(resources.getString(messageId)).toString();
                String greetingTime = UtilsKt.currentTimestamp();
                AuthMessage message = new AuthMessage(greeting, true, greetingTime, null);
                StringBuilder names = new StringBuilder();
                if (list.size() > 0) {
                    names.append(((Verification) list.get(0)).getName());
                }
                // Joins the processing names with commas. For example, [A, B, C] gives "A, B, C",
                // a single name stands alone, and none gives an empty string.
                for (int index = 1; index < list.size(); index++) {
                    names.append(", ");
                    names.append(((Verification) list.get(index)).getName());
                }
                // With nothing processing, the status is the fixed verification_message_2 text.
                // Otherwise it wraps the lowercased names, adding the verification_checking_docs2
                // part only while type buttons exist.
                String statusText = list.size() == 0 ? activity.getResources().getString(R.string.verification_message_2)
                        : new StringBuilder().append(activity.getResources().getString(R.string.verification_checking_docs))
                        .append(names.toString().toLowerCase())
                        .append(activity.getResources().getString(R.string.verification_checking_docs1))
                        .append(activity.typesContainer.getChildCount() > 0
                        ? activity.getResources().getString(R.string.verification_checking_docs2) : "").toString();
                String statusTime = UtilsKt.currentTimestamp();
                VerificationReadyListener readyListener = new VerificationReadyListener(activity);
                AuthMessage followUpMessage = new AuthMessage(statusText, true, statusTime, readyListener);
                // The greeting appears 500 ms after this call and the status 1250 ms after that,
                // so about 1750 ms in.
                new Handler().postDelayed(new VerificationDelayedMessageTask(activity, message, followUpMessage), 500L);
            }
        } else {
            UtilsKt.showShortToast(response.getErrors());
        }
    }
}
