/*
 * Observer for the photo update started in ProfileFragment.onActivityResult. On success it rebinds
 * only the header from the returned user and leaves the menu as it was. On failure it shows the
 * errors in a short toast.
 */
package app.profile;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.User;

public final class UserInfoResponseHandler implements Observer {
    public final ProfileFragment fragment;

    public UserInfoResponseHandler(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        ProfileFragment fragment = this.fragment;
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        if (simpleResponse.isSuccess()) {
            fragment.bindUser((User)simpleResponse.getData());
        } else {
            UtilsKt.showShortToast(simpleResponse.getErrors());
        }
    }
}
