/*
 * Maps the chosen verification's type id to the first UserRole whose value matches, then hides the
 * type buttons and posts the prompt for that role. Ordinals 0 and 1 get different prompt texts and
 * callback classes, though both callbacks configure the send button for the role. A type with no
 * matching role, or any other ordinal, changes nothing.
 */
package app.verification;

import android.view.View;

import androidx.core.util.Consumer;

import java9.util.J8Arrays;
import java9.util.Optional;

import app.util.UtilsKt;
import rf.poputi.Data.Models.AuthMessage;
import rf.poputi.Data.Models.Verification;
import rf.poputi.R;
import rf.poputi.Views.Verification.VerificationActivity;

public final class VerificationTypeSelectedListener implements Consumer {
    public final VerificationTypeClickListener clickListener;
    public final Verification verification;

    public VerificationTypeSelectedListener(VerificationTypeClickListener verificationTypeClickListener, Verification verification) {
        this.clickListener = verificationTypeClickListener;
        this.verification = verification;
    }

    @Override
    public final void accept(Object obj) {
        VerificationActivity activity = clickListener.activity;
        int typeId = verification.getType_id();
        Optional optional = J8Arrays.stream(VerificationActivity.UserRole.values())
                .filter(new VerificationTypeMatchPredicate(typeId))
                .findFirst();
        if (optional.isPresent()) {
            int ordinal = ((VerificationActivity.UserRole) optional.get()).ordinal();
            AuthMessage message;
            // Ordinal 0 takes the else branch below and ordinal 1 takes the branch here. For
            // example, a type id matching the second declared role yields ordinal 1 and the
            // verification_courier_choose prompt.
            if (ordinal != 0) {
                if (ordinal != 1) {
                    return;
                }
                // The type buttons hide once a role is picked.
                activity.typesContainer.setVisibility(View.GONE);
                message = new AuthMessage(activity.getResources().getString(R.string.verification_courier_choose), true,
                        UtilsKt.currentTimestamp(), new VerificationTypeSubmitListener(activity, optional));
            } else {
                activity.typesContainer.setVisibility(View.GONE);
                message = new AuthMessage(activity.getResources().getString(R.string.verification_student_choose), true,
                        UtilsKt.currentTimestamp(), new VerificationTypeConfirmListener(activity, optional));
            }
            // Posted with 750, the same value VerificationPromptListener passes.
            activity.postMessage(message, 750);
        }
    }
}
