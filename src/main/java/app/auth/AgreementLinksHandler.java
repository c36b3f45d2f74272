/*
 * Reacts to the agreements response by giving the activity three document links, in the order
 * privacy policy, license agreement, accession agreement. When the response carries data, each
 * link is formatted into the document_preivew_template string. When it carries none, the three
 * links come straight from string resources.
 */
package app.auth;

import androidx.lifecycle.Observer;

import rf.poputi.Data.Models.AgreementLinks;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.R;
import rf.poputi.Views.Auth.AuthActivity;

public final class AgreementLinksHandler implements Observer {
    public final AuthActivity activity;

    public AgreementLinksHandler(AuthActivity authActivity) {
        this.activity = authActivity;
    }

    @Override
    public final void onChanged(Object value) {
        AuthActivity activity = this.activity;
        SimpleResponse simpleResponse = (SimpleResponse) value;
        // Only getData is checked, so a response flagged unsuccessful that still carries data
        // takes this path.
        if (simpleResponse.getData() != null) {
            AgreementLinks oldLinks = (AgreementLinks) simpleResponse.getData();
            // Each server link fills the template's argument, so three links give three formatted
            // strings, and the raw links are not passed on.
            activity.showAgreements(new AgreementLinks(activity.getResources().getString(R.string.document_preivew_template, new Object[]{oldLinks.getPrivacy_policy()}), activity.getResources().getString(R.string.document_preivew_template, new Object[]{oldLinks.getLicense_agreement()}), activity.getResources().getString(R.string.document_preivew_template, new Object[]{oldLinks.getAccession_agreement()})));
            return;
        }
        // The fallback fills the same three slots: conf_doc is the privacy policy, offer_doc the
        // accession agreement.
        activity.showAgreements(new AgreementLinks(activity.getResources().getString(R.string.conf_doc), activity.getResources().getString(R.string.user_doc), activity.getResources().getString(R.string.offer_doc)));
    }
}
