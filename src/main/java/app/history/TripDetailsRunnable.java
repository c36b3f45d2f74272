package app.history;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import rf.poputi.App;
import rf.poputi.Data.Models.Trip;
import rf.poputi.R;

import app.trips.details.TripDetailsFragment;

/**
 * Shows TripDetailsFragment for the tapped trip in the container. It then fades the container back
 * in after the fade-out started by TripClickListener.
 */
public class TripDetailsRunnable implements Runnable {
    public final TripsPageFragment.TripActions owner;
    public final Trip trip;

    public final int position;

    public TripDetailsRunnable(TripsPageFragment.TripActions owner, Trip trip, int position) {
        this.owner = owner;
        this.trip = trip;
        this.position = position;
    }

    @Override
    public void run() {
        // A rotation within the delay has taken the tab from its activity; the new one shows the
        // list again.
        if (!this.owner.fragment.isAdded()) {
            return;
        }
        FragmentManager parentFragmentManager = this.owner.fragment.getParentFragmentManager();
        FragmentTransaction ft = parentFragmentManager.beginTransaction();
        Fragment fragment = new TripDetailsFragment();
        Bundle bundle = new Bundle();
        // The trip and its list position are passed under the keys "trip" and "pos". Whatever
        // reads them must use the same names.
        bundle.putParcelable("trip", this.trip);
        bundle.putInt("pos", this.position);
        fragment.setArguments(bundle);
        ft.replace(R.id.container, fragment, "HistoryDetailsFragment");
        // The user may have left the app within the delay, after its state was saved; the details
        // still show when they come back.
        ft.commitAllowingStateLoss();
        View mainView = this.owner.fragment.getActivity().findViewById(R.id.container);
        if (mainView != null) {
            Animation anim = AnimationUtils.loadAnimation(App.instance, R.anim.fade_in);
            // Fill-after holds the container at the end state of the fade-in once the animation
            // finishes.
            anim.setFillAfter(true);
            mainView.startAnimation(anim);
        }
    }
}
