// Stand-in for Google Pay's PaymentsClient (billing): not ready to pay, and the payment sheet ends cancelled, unless a test sets other answers.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PaymentsClient {
    private static boolean readyToPay;
    private static String paymentDataJson;
    PaymentsClient() { }

    /** For tests only: what isReadyToPay answers, and the payment JSON loadPaymentData ends with (null: cancelled). */
    public static void setAnswersForTest(boolean ready, String paymentJson) {
        readyToPay = ready;
        paymentDataJson = paymentJson;
    }

    /**
     * Answers the flag a test set, false until set, whereas Google Pay checks the device and
     * account.
     */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) { return Tasks.forResult(readyToPay); }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (paymentDataJson == null) { return Tasks.forCanceled(); }
        return Tasks.forResult(PaymentData.fromJson(paymentDataJson));
    }
}
