/*
 * Pager adapter that shows one parking photo per URL and opens a full-screen, watch-only viewer on
 * tap. instantiateItem inflates a page, loads its image with Glide, gives the image a transition
 * name and attaches the click handler before adding the page to the container. destroyItem removes
 * the page again. Each page is its own key, which is why isViewFromObject compares by identity.
 */
package app.parking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.PagerAdapter;

import app.ui.DebouncedClickListener;
import app.media.MediaItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Objects;

import rf.poputi.R;
import rf.poputi.Views.MediaPickerDialog.MediaDetailActivity;

public class ParkingImagePagerAdapter extends PagerAdapter {
    public Activity activity;
    public String[] photoUrls;

    public ParkingImagePagerAdapter(Activity activity, String[] photoUrls) {
        super();

        this.activity = activity;
        this.photoUrls = photoUrls;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return photoUrls.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return photoUrls[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ViewGroup page = (ViewGroup) LayoutInflater.from(this.activity).inflate(R.layout.item_parking_image_pager, container, false);
        Activity context = this.activity;
        Objects.requireNonNull(context,
                "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        // Glide shows the ic_group placeholder until the photo arrives. optionalFitCenter scales
        // the photo to fit, and DiskCacheStrategy.DATA caches the downloaded source data rather
        // than decoded results.
        RequestBuilder<Drawable> request = Glide.with(context).load(photoUrls[position]).placeholder(R.drawable.ic_group);
        Objects.requireNonNull(request);
        RequestBuilder<Drawable> transformed = request.optionalFitCenter();
        transformed.diskCacheStrategy(DiskCacheStrategy.DATA).into((ImageView) page.findViewById(R.id.parkingImage));
        ((ImageView) page.findViewById(R.id.parkingImage)).setTransitionName(String.valueOf(position));
        page.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Every URL is wrapped in a MediaItem so the viewer gets the whole set, with
                // cur_photo picking the tapped one; for example, tapping page 2 of 4 sends four
                // items and cur_photo 2.
                ArrayList<MediaItem> photos = new ArrayList<>();
                for (String photo : photoUrls) {
                    photos.add(new MediaItem(photo));
                }
                Intent i = new Intent(activity, MediaDetailActivity.class);
                i.putExtra("cur_photo", position);
                i.putExtra("is_watch_only", true);
                i.putParcelableArrayListExtra("real_photo_array", photos);
                Activity current = activity;
                // The transition carries the tapped page's image into the viewer under its
                // transition name.
                if (current != null) {
                    ActivityOptionsCompat act = ActivityOptionsCompat.makeSceneTransitionAnimation(current, page.findViewById(R.id.parkingImage),
                            page.findViewById(R.id.parkingImage).getTransitionName());
                    activity.startActivity(i, act.toBundle());
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
