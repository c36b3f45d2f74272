/*
 * Observer of the view model's userResult. On success it rebinds the header and rebuilds the menu
 * from the returned user, so the card row matches that user. On failure it shows the errors in a
 * short toast and leaves the screen as it was.
 */
package app.profile;

import androidx.lifecycle.Observer;

import app.util.UtilsKt;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.User;

public final class UserResponseHandler implements Observer {
    public final ProfileFragment fragment;

    public UserResponseHandler(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        ProfileFragment fragment = this.fragment;
        SimpleResponse simpleResponse = (SimpleResponse) obj;
        if (simpleResponse.isSuccess()) {
            fragment.bindUser((User)simpleResponse.getData());
            fragment.rebuildProfileItems((User)simpleResponse.getData());
        } else {
            UtilsKt.showShortToast(simpleResponse.getErrors());
        }
    }
}
