package app.transport.sheet;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter backed by the fragments list. Page count, positions and lookups all come from that
 * list.
 */
public class TransportPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments = new ArrayList();
    public Fragment primaryFragment;

    public TransportPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        Fragment fragment = (Fragment) obj;
        // A fragment owned by a different manager cannot be detached through this transaction.
        // queue the detach of the page's fragment
        super.destroyItem(viewGroup, i, obj);
        if (i >= getCount()) {
            // the page lies past the end of the list, so its fragment is removed for good
            FragmentManager parentFragmentManager = fragment.getParentFragmentManager();
            FragmentTransaction removal = parentFragmentManager.beginTransaction();
            removal.remove(fragment);
            removal.commit();
        }
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public int getItemPosition(Object obj) {
        // POSITION_NONE tells the pager that the page is gone
        return (this.fragments.contains(obj) && ((Fragment) obj).isAdded()) ? this.fragments.indexOf(obj) : POSITION_NONE;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    @Override
    public Fragment getItem(int i) {
        return this.fragments.get(i);
    }

    @Override
    public void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        // Makes the page at position i primary. The old page loses menu visibility and is capped
        // at STARTED, or loses its visible hint. The new page gains both.
        super.setPrimaryItem(viewGroup, i, obj);
        // Set on every call, even when the primary page is unchanged, so i must be a valid index.
        this.primaryFragment = this.fragments.get(i);
    }
}
