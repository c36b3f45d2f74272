/*
 * Three 3-D Secure strings whose capitalised field names are also the JSON keys Gson reads.
 */
package rf.poputi.Data.Models;

public class CloudPayment3DS {

    public String AcsUrl, PaReq, TransactionId;

    public String getAcsUrl() {
        return AcsUrl;
    }

    public String getPaReq() {
        return PaReq;
    }

    public String getTransactionId() {
        return TransactionId;
    }
}
