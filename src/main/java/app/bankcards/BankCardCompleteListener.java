/*
 * Completion callback for a Play services boolean task. The result value is read and discarded,
 * and an ApiException from the task is shown as a short toast.
 */
package app.bankcards;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.util.UtilsKt;
import rf.poputi.Views.BankCards.BankCardsActivity;

public class BankCardCompleteListener implements OnCompleteListener<Boolean> {
    public BankCardCompleteListener(BankCardsActivity bankCardsActivity) {
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        try {
            task.getResult(ApiException.class).booleanValue();
        } catch (ApiException e) {
            UtilsKt.showShortToast(e.getMessage());
        }
    }
}
