package app.parking.map.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import rf.poputi.R;

/**
 * One page per RecyclerView adapter, with titles matched by index. titles must be at least as long
 * as adapters.
 */
public class FilterPagerAdapter extends j.x.a.a {

    public RecyclerView.Adapter[] adapters;
    public Context context;
    public String[] titles;

    public FilterPagerAdapter(Context context, RecyclerView.Adapter[] adapters, String[] titles){
        this.context = context;
        this.adapters = adapters;
        this.titles = titles;
    }

    @Override
    public int c() {
        return adapters.length;
    }

    @Override
    public boolean g(View view, Object object) {
        // The page object handed back by f is the view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object f(ViewGroup container, int position) {
        // Inflated unattached, then added by hand. Method a removes the same view again.
        ViewGroup page = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_filter, container, false);
        RecyclerView scroll = page.findViewById(R.id.filterRv);
        scroll.setAdapter(adapters[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence e(int position) {
        return titles[position];
    }
}
