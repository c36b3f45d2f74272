package app.chat.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

import j.m.b.q_2;
import j.m.b.y_2;

import java.util.ArrayList;
import java.util.List;

import rf.poputi.R;

import app.chat.ui.fragment.ChatFragment;

public class ChatTabsAdapter extends y_2 {
    public final List<Fragment> fragments;
    public String[] titles;

    public ChatTabsAdapter(q_2 fragmentManager, Context context) {
        super(fragmentManager, 1);
        fragments = new ArrayList<>();
        // There are two titles but only one fragment, and c() returns the fragment count.
        titles = new String[]{context.getResources().getString(R.string.chat), context.getResources().getString(R.string.problem)};
        fragments.add(new ChatFragment());
    }

    @Override
    public int c() {
        return fragments.size();
    }

    @Override
    public CharSequence e(int i) {
        return titles[i];
    }

    @Override
    public Fragment m(int i) {
        // A position past the fragment list returns null instead of throwing.
        if (i < fragments.size()) {
            return fragments.get(i);
        }
        return null;
    }
}
