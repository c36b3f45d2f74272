// Stand-in for Google Pay's PaymentDataRequest: made from the request JSON, which the billing stand-in does not read.
package com.google.android.gms.wallet;

public final class PaymentDataRequest {
    private PaymentDataRequest() { }
    /**
     * Ignores the JSON here; Google Pay parses it.
     */
    public static PaymentDataRequest fromJson(String json) { return new PaymentDataRequest(); }
}
