/*
 * Consumer for the bonuses menu entry that ignores its argument and opens the bonuses screen under
 * request code 571; any result for that code makes ProfileFragment reload the user profile,
 * whatever the result code.
 */
package app.profile;

import android.content.Intent;

import androidx.core.util.Consumer;

import rf.poputi.Views.Bonuses.BonusesActivity;

public final class BonusesClickListener implements Consumer {
    public final ProfileFragment fragment;

    public BonusesClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object obj) {
        ProfileFragment profileFragment = this.fragment;
        profileFragment.startActivityForResult(new Intent(profileFragment.getActivity(), BonusesActivity.class), 571);
    }
}
