// Stand-in for Google Pay's IsReadyToPayRequest: made from the request JSON, which the billing stand-in does not read.
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {
    private IsReadyToPayRequest() { }
    /**
     * Ignores the JSON here; Google Pay parses it.
     */
    public static IsReadyToPayRequest fromJson(String json) { return new IsReadyToPayRequest(); }
}
