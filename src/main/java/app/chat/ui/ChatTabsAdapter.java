/*
 * Feeds a view pager with chat pages: the constructor builds a single ChatFragment and loads two
 * tab titles from string resources, and the pager asks getCount, getItem and getPageTitle by page
 * position. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page's fragment resumed.
 */
package app.chat.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import rf.poputi.R;

import app.chat.ui.fragment.ChatFragment;

public class ChatTabsAdapter extends FragmentStatePagerAdapter {
    public final List<Fragment> fragments;
    public String[] titles;

    public ChatTabsAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragments = new ArrayList<>();
        // There are two titles but only one fragment, and getCount() returns the fragment count.
        titles = new String[]{context.getResources().getString(R.string.chat), context.getResources().getString(R.string.problem)};
        fragments.add(new ChatFragment());
    }

    @Override
    public int getCount() {
        // The page count follows the fragment list, not the title array, so the pager never asks
        // for titles past the list.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        if (position < fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }
}
