/*
 * Hosts the trip history screen: a toolbar and a ViewPager with two TripsPageFragment tabs, all
 * trips and favorites, built by HistoryPagerAdapter. Both tab fragments are obtained while the
 * view is built and kept in fields, so selecting a tab makes that page reload its trips from the
 * first page. The hosting context must implement TransportCardListener, which is stored on attach.
 */
package app.history;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;

import app.ui.callbacks.TransportCardListener;

public class HistoryFragment extends Fragment {
    public boolean initialized;
    public TransportCardListener mapListener;
    public TripsPageFragment allTripsPage;
    public TripsPageFragment favoritePage;
    public HistoryPagerAdapter pagerAdapter;
    public ViewPager pager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context without TransportCardListener fails at once with a
        // RuntimeException rather than leaving mapListener null.
        if (context instanceof TransportCardListener) {
            this.mapListener = (TransportCardListener) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement OnMapInteractionListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.historyTabLayout);
        CenteredToolbar toolbar = (CenteredToolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.history);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        this.pager = (ViewPager) view.findViewById(R.id.historyViewPager);
        // The child fragment manager is used because the tab pages belong to this fragment, not to
        // the activity.
        this.pagerAdapter = new HistoryPagerAdapter(getChildFragmentManager(), getActivity());
        this.pager.setAdapter(this.pagerAdapter);
        // Instantiate both pages up front so they can be reloaded on selection.
        this.pagerAdapter.startUpdate(this.pager);
        // Between startUpdate and finishUpdate, instantiateItem returns the fragment the adapter
        // already holds for that index, or builds one through getItem. Index 0 is the all-trips
        // page and 1 the favorites page.
        this.allTripsPage = (TripsPageFragment) this.pagerAdapter.instantiateItem(this.pager, 0);
        this.favoritePage = (TripsPageFragment) this.pagerAdapter.instantiateItem(this.pager, 1);
        this.pagerAdapter.finishUpdate(this.pager);
        if (savedInstanceState == null && !this.initialized) {
            this.initialized = true;
        }
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a tab clears that page's list and requests its first page again, so
                // each visit shows fresh data, including favorites changed on the other tab. Any
                // other index is ignored.
                switch (position) {
                    case 0:
                        HistoryFragment.this.allTripsPage.reloadTrips();
                        return;
                    case 1:
                        HistoryFragment.this.favoritePage.reloadTrips();
                        return;
                    default:
                        return;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
