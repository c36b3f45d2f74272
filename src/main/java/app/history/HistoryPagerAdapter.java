/*
 * Supplies the two history tabs to the ViewPager. getItem builds a TripsPageFragment whose
 * "favorite" argument is 0 for all trips and 1 for favorites, and getPageTitle returns the
 * matching localized title.
 */
package app.history;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import rf.poputi.R;

/**
 * Two fixed tabs. Indexes 0 and 1 of titles line up with the pages built in getItem.
 */
public class HistoryPagerAdapter extends FragmentStatePagerAdapter {
    public String[] titles;

    public HistoryPagerAdapter(FragmentManager fm, Context context) {
        // With this behavior only the visible page is resumed; the other page stays at most
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = new String[]{context.getResources().getString(R.string.trips_all), context.getResources().getString(R.string.trips_favorite)};
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                Fragment allTripsPage = new TripsPageFragment();
                Bundle allTripsArguments = new Bundle();
                // TripsPageFragment reads this value into favoriteFilter, which picks the list it
                // loads and how it reacts to a favorite toggle.
                allTripsArguments.putInt("favorite", 0);
                allTripsArguments.putString("title", null);
                allTripsPage.setArguments(allTripsArguments);
                return allTripsPage;
            case 1:
                Fragment favoritePage = new TripsPageFragment();
                Bundle favoriteArguments = new Bundle();
                favoriteArguments.putInt("favorite", 1);
                favoriteArguments.putString("title", null);
                favoritePage.setArguments(favoriteArguments);
                return favoritePage;
            default:
                // Not reached while getCount returns 2.
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0..1 would throw ArrayIndexOutOfBoundsException.
        return this.titles[position];
    }
}
