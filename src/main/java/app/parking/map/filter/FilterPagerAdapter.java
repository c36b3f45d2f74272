/*
 * ViewPager adapter showing one page per RecyclerView adapter, each page a newly inflated
 * item_filter layout whose list uses that adapter. The pager creates and removes pages as needed,
 * and page titles come from a parallel array.
 */
package app.parking.map.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import rf.poputi.R;

public class FilterPagerAdapter extends PagerAdapter {

    /**
     * Indexed by page position; the page count is this array's length.
     */
    public RecyclerView.Adapter[] adapters;
    public Context context;
    /**
     * Indexed with the same position as adapters, so it needs at least as many entries.
     */
    public String[] titles;

    public FilterPagerAdapter(Context context, RecyclerView.Adapter[] adapters, String[] titles){
        this.context = context;
        this.adapters = adapters;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return adapters.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object handed back by instantiateItem is the view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated unattached, then added by hand. destroyItem removes the same view again.
        ViewGroup page = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_filter, container, false);
        RecyclerView scroll = page.findViewById(R.id.filterRv);
        // The same adapter object is reattached whenever its page is recreated, so row state lives
        // in the adapter, not in the page view.
        scroll.setAdapter(adapters[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added, since the page object is that view.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
