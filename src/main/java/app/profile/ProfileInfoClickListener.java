/*
 * Consumer for the profile-info menu entry. It ignores its argument and opens the user settings
 * screen with the view model's current user, under request code 510. ProfileFragment binds the
 * returned user and publishes it again.
 */
package app.profile;

import android.content.Intent;

import androidx.core.util.Consumer;

import rf.poputi.Views.UserSettings.UserSettingsActivity;

public final class ProfileInfoClickListener implements Consumer {
    public final ProfileFragment fragment;

    public ProfileInfoClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object obj) {
        ProfileFragment profileFragment = this.fragment;
        profileFragment.startActivityForResult(new Intent(profileFragment.getActivity(), UserSettingsActivity.class).putExtra("user", profileFragment.viewModel.getUser()), 510);
    }
}
