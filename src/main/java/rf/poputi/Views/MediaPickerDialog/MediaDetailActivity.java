/*
 * Shows a full-screen, swipeable gallery of media items and, unless opened in watch-only mode,
 * lets the user select photos up to a limit. onCreate reads the photo list, counts and mode from
 * the launching intent, sets up the adapter and pager, then installs listeners. Selection state
 * lives on each MediaItem's selected and index fields and in MediaPickerActivity's static
 * selectedPhotos list, which this screen changes in place. Closing through the toolbar returns the
 * selected count and a position, while the ready button returns an attached flag instead.
 */
package rf.poputi.Views.MediaPickerDialog;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import rf.poputi.R;

import app.media.GalleryDetailPagerAdapter;
import app.media.MediaItem;
import app.media.ViewTransitionCallback;
import app.util.UtilsKt;

public class MediaDetailActivity extends AppCompatActivity {

    public GalleryViewPager galleryPager;
    public ImageButton checkButton;
    public TextView countText;
    public View parentLayout;
    /**
     * Set from is_watch_only; when true, the selection controls are hidden and only the title
     * follows the pager.
     */
    public boolean watchOnly;
    /**
     * Upper limit on selections; the default is replaced by the max_photos extra, which also
     * defaults to 5.
     */
    public int maxPhotos = 5;
    /**
     * Running count of selected photos, seeded from cur_photos and reported back on close.
     */
    public int selectedCount = 0;
    /**
     * Position to report in watch-only mode; -1 means none was given, so the pager's current page
     * is used.
     */
    public int watchPosition = -1;

    @Override
    public void finishAfterTransition() {
        int position = galleryPager.getCurrentItem();
        Intent result = new Intent();
        result.putExtra("cur_photos", selectedCount);
        // In watch-only mode a supplied watchPosition replaces the current page, e.g. pager on 4
        // and watchPosition 2 reports 2, while with -1 the 4 stands.
        if(watchOnly) {
            if (watchPosition != -1) position = watchPosition;
        }
        result.putExtra("extra_pos", position);
        setResult(RESULT_OK, result);
        super.finishAfterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Portrait is forced on every API level except 26 (Android 8.0), where the orientation is
        // left as declared.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Pauses the shared-element enter transition until startPostponedEnterTransition is
        // called; the same callback object is later handed to the adapter.
        postponeEnterTransition();

        super.onCreate(savedInstanceState);

        ViewTransitionCallback viewTransitionCallback = new ViewTransitionCallback();
        setEnterSharedElementCallback(viewTransitionCallback);

        setContentView(R.layout.activity_detail_photo);
        final Toolbar toolbar = findViewById(R.id.appBar);
        toolbar.setNavigationIcon(R.drawable.ic_close_details);

        checkButton = findViewById(R.id.checkBtn);
        countText = findViewById(R.id.countTv);

        parentLayout = findViewById(R.id.parentLayout);

        ArrayList<MediaItem> photoArray;
        // A parcelled list under real_photo_array takes priority; otherwise the album list is
        // looked up by the photo_array name in MediaPickerActivity.albums.
        if(getIntent().getParcelableArrayListExtra("real_photo_array") != null) {
            photoArray = getIntent().getParcelableArrayListExtra("real_photo_array");
        } else {
            photoArray = MediaPickerActivity.albums.get(getIntent().getStringExtra("photo_array"));
        }

        selectedCount = getIntent().getIntExtra("cur_photos", 0);
        maxPhotos = getIntent().getIntExtra("max_photos", 5);

        watchOnly = getIntent().getBooleanExtra("is_watch_only", false);

        watchPosition = getIntent().getIntExtra("watch_position", -1);

        // The title is 1-based: cur_photo 2 in a 7-item list gives 3, then the gallery_from text,
        // then 7.
        toolbar.setTitle((getIntent().getIntExtra("cur_photo", 0) + 1) + getResources().getString(R.string.gallery_from) + photoArray.size());

        GalleryDetailPagerAdapter galleryPagerAdapter = new GalleryDetailPagerAdapter(this, getIntent().getIntExtra("cur_photo", 0), photoArray, viewTransitionCallback);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });

        // The badge shows the size of the shared selection list and stays hidden while that list
        // is empty.
        if(!watchOnly) {
            if (MediaPickerActivity.selectedPhotos.size() > 0) {
                countText.setVisibility(View.VISIBLE);
                countText.setText(String.valueOf(MediaPickerActivity.selectedPhotos.size()));
            }
        }

        galleryPager = findViewById(R.id.galleryViewPager);

        galleryPager.setAdapter(galleryPagerAdapter);
        galleryPager.setCurrentItem(getIntent().getIntExtra("cur_photo", 0));

        // A single photo has nowhere to page, so swiping is turned off.
        if (photoArray.size() == 1) {
            galleryPager.setPagingEnabled(false);
        }

        // Keeps up to three pages on each side of the current one alive.
        galleryPager.setOffscreenPageLimit(3);

        galleryPagerAdapter.callbacks = new MediaDetailCallbacks(this);

        if(!watchOnly) {
            galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // ViewPager passes the leftmost visible page here, so during a swipe the title
                    // and check icon follow that page until the next one is fully in view.
                    toolbar.setTitle((position + 1) + getResources().getString(R.string.gallery_from) + photoArray.size());

                    if (photoArray.get(position).selected)
                        checkButton.setImageResource(R.drawable.ic_check);
                    else
                        checkButton.setImageResource(R.drawable.ic_check_deactivated);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {

                }
            });

            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the current page's photo; its selected flag, index and membership in
                    // selectedPhotos change together.
                    if (photoArray.get(galleryPager.getCurrentItem()).selected) {
                        photoArray.get(galleryPager.getCurrentItem()).selected = false;
                        checkButton.setImageResource(R.drawable.ic_check_deactivated);

                        selectedCount--;

                        // Removes the item by its position in the shared list, then resets its
                        // index to 0.
                        MediaPickerActivity.removePhoto(MediaPickerActivity.selectedPhotos.indexOf(photoArray.get(galleryPager.getCurrentItem())));
                        photoArray.get(galleryPager.getCurrentItem()).index = 0;

                        countText.setText(String.valueOf(MediaPickerActivity.selectedPhotos.size()));
                        // When the last selection is removed the badge is hidden and cleared.
                        if (selectedCount == 0) {
                            countText.setVisibility(View.GONE);
                            countText.setText(null);
                        }
                    } else {
                        // At the limit nothing changes: with maxPhotos 5 and selectedCount 5 only
                        // a toast is shown.
                        if (selectedCount == maxPhotos) {
                            UtilsKt.showShortToast(getResources().getString(R.string.limit) + maxPhotos + getResources().getString(R.string.limit_1));
                            return;
                        }
                        checkButton.setImageResource(R.drawable.ic_check);

                        selectedCount++;
                        photoArray.get(galleryPager.getCurrentItem()).selected = true;
                        checkButton.setImageResource(R.drawable.ic_check);
                        MediaPickerActivity.selectedPhotos.add(photoArray.get(galleryPager.getCurrentItem()));
                        // index records selection order: the third photo picked gets 3.
                        photoArray.get(galleryPager.getCurrentItem()).index = selectedCount;
                        if (selectedCount > 0) {
                            countText.setVisibility(View.VISIBLE);
                            countText.setText(String.valueOf(MediaPickerActivity.selectedPhotos.size()));
                        }
                    }
                }
            });

            findViewById(R.id.readyBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ready also selects the current photo when it is unselected and the limit is
                    // not reached, e.g. two of five chosen becomes three.
                    if (selectedCount != maxPhotos && !photoArray.get(galleryPager.getCurrentItem()).selected) {
                        photoArray.get(galleryPager.getCurrentItem()).selected = true;
                        selectedCount++;
                        checkButton.setImageResource(R.drawable.ic_check);
                        MediaPickerActivity.selectedPhotos.add(photoArray.get(galleryPager.getCurrentItem()));
                        photoArray.get(galleryPager.getCurrentItem()).index = selectedCount;
                    }
                    // finish() bypasses the overridden finishAfterTransition, so the result holds
                    // only is_attached, without cur_photos or extra_pos.
                    MediaDetailActivity.this.setResult(RESULT_OK, new Intent().putExtra("is_attached", true));
                    finish();
                }
            });
        } else {
            // Watch-only mode hides the selection controls and updates only the title while
            // scrolling.
            checkButton.setVisibility(View.GONE);
            findViewById(R.id.readyBtn).setVisibility(View.GONE);
            galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    toolbar.setTitle((position + 1) + getResources().getString(R.string.gallery_from) + photoArray.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {

                }
            });
        }
    }

    /**
     * The pager adapter's callbacks; the adapter reaches the pager of this screen through
     * detailActivity. No callbacks are overridden.
     */
    public static class MediaDetailCallbacks implements GalleryDetailPagerAdapter.DetailCallbacks {
        public final MediaDetailActivity detailActivity;

        public MediaDetailCallbacks(MediaDetailActivity detailActivity) {
            this.detailActivity = detailActivity;
        }
    }
}
