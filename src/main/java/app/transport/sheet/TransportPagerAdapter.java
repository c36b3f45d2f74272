package app.transport.sheet;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Pager adapter backed by the fragments list. Page count, positions and lookups all come from that
 * list.
 */
public class TransportPagerAdapter extends j.m.b.v_2 {
    public List<Fragment> fragments = new ArrayList();
    public Fragment primaryFragment;

    public TransportPagerAdapter(j.m.b.q_2 fragmentManager) {
        super(fragmentManager, 1);
    }

    @Override
    public void a(ViewGroup viewGroup, int i, Object obj) {
        Fragment fragment = (Fragment) obj;
        if (this.e == null) {
            this.e = new j.m.b.a(this.c);
        }
        j.m.b.a transaction = (j.m.b.a) this.e;
        Objects.requireNonNull(transaction);
        j.m.b.q_2 fragmentManager = fragment.mFragmentManager;
        // A fragment owned by a different manager cannot be detached through this transaction.
        if (fragmentManager != null && fragmentManager != transaction.p) {
            StringBuilder message = new StringBuilder("Cannot detach Fragment attached to a different FragmentManager. Fragment ");
            message.append(fragment.toString());
            message.append(" is already attached to a FragmentManager.");
            throw new IllegalStateException(message.toString());
        }
        // queue the detach of the page's fragment
        transaction.b(new j.m.b.a0.a(6, fragment));
        if (fragment.equals(this.f)) {
            this.f = null;
        }
        if (i >= c()) {
            // the page lies past the end of the list, so its fragment is removed for good
            j.m.b.q_2 parentFragmentManager = fragment.getParentFragmentManager();
            j.m.b.a removal = new j.m.b.a(parentFragmentManager);
            removal.g(fragment);
            removal.c();
        }
    }

    @Override
    public int c() {
        return this.fragments.size();
    }

    @Override
    public int d(Object obj) {
        // -2 tells the pager that the page is gone
        return (this.fragments.contains(obj) && ((Fragment) obj).isAdded()) ? this.fragments.indexOf(obj) : -2;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public Fragment getFragment(int i) {
        return this.fragments.get(i);
    }

    @Override
    public void k(ViewGroup viewGroup, int i, Object obj) {
        // Makes the page at position i primary. The old page loses menu visibility and is capped
        // at STARTED, or loses its visible hint. The new page gains both.
        Fragment fragment = (Fragment) obj;
        Fragment previous = this.f;
        if (fragment != previous) {
            if (previous != null) {
                previous.setMenuVisibility(false);
                if (this.d == 1) {
                    if (this.e == null) {
                        this.e = new j.m.b.a(this.c);
                    }
                    this.e.i(this.f, j.p.g.b.STARTED);
                } else {
                    this.f.setUserVisibleHint(false);
                }
            }
            fragment.setMenuVisibility(true);
            if (this.d == 1) {
                if (this.e == null) {
                    this.e = new j.m.b.a(this.c);
                }
                this.e.i(fragment, j.p.g.b.RESUMED);
            } else {
                fragment.setUserVisibleHint(true);
            }
            this.f = fragment;
        }
        // Set on every call, even when the primary page is unchanged, so i must be a valid index.
        this.primaryFragment = this.fragments.get(i);
    }
}
