/*
 * Consumer for a profile menu entry that ignores its argument and opens the About screen from the
 * fragment's activity, without asking for a result.
 */
package app.profile;

import android.content.Intent;

import androidx.core.util.Consumer;

import rf.poputi.Views.About.AboutActivity;

public final class AboutClickListener implements Consumer {
    public final ProfileFragment fragment;

    public AboutClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object obj) {
        ProfileFragment profileFragment = this.fragment;
        profileFragment.startActivity(new Intent(profileFragment.getActivity(), AboutActivity.class));
    }
}
