/*
 * Holds three document strings read from JSON, with each field bound to the key of the same name
 * through SerializedName. The constructor fills all three when an instance is built by hand.
 */
package rf.poputi.Data.Models;

import com.google.gson.annotations.SerializedName;

public class AgreementLinks {

    @SerializedName("privacy_policy")
    public String privacy_policy;
    @SerializedName("license_agreement")
    public String license_agreement;
    @SerializedName("accession_agreement")
    public String accession_agreement;

    public AgreementLinks(String privacy_policy, String license_agreement, String accession_agreement) {
        this.privacy_policy = privacy_policy;
        this.license_agreement = license_agreement;
        this.accession_agreement = accession_agreement;
    }

    public String getAccession_agreement() {
        return accession_agreement;
    }

    public String getLicense_agreement() {
        return license_agreement;
    }

    public String getPrivacy_policy() {
        return privacy_policy;
    }
}
